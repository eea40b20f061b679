// Stand-in for CameraX (androidx.camera:camera-core, not usable here; a camera device): the preview
// use case. It keeps the surface provider it is given; no frames are produced.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Something that supplies the surface preview frames are drawn on. */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Builder() {
        }

        public Preview build() {
            return new Preview();
        }
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
