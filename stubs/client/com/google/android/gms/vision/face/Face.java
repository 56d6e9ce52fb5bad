// Stand-in for Google Play services' com.google.android.gms.vision.face.Face (a face found by the
// Mobile Vision face detector). The app only counts them.
package com.google.android.gms.vision.face;

public class Face {

    Face() {
    }
}
