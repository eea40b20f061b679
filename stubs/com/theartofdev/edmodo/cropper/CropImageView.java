// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper, not served): only
// the option enums that CropImage.ActivityBuilder takes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }
}
