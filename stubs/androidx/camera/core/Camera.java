// Stand-in for CameraX (androidx.camera:camera-core, not usable here; a camera device): a camera
// bound to a lifecycle, with the selector and use cases it was bound with.
package androidx.camera.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Camera {
    private final CameraSelector selector;
    private final List<UseCase> useCases;

    public Camera(CameraSelector selector, UseCase... useCases) {
        this.selector = selector;
        this.useCases = Collections.unmodifiableList(Arrays.asList(useCases));
    }

    public CameraSelector getCameraSelector() {
        return selector;
    }

    public List<UseCase> getUseCases() {
        return useCases;
    }
}
