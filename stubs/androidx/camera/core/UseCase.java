// Stand-in for CameraX (androidx.camera:camera-core, not usable here; a camera device): a use case
// that can be bound to a camera.
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {
    }
}
