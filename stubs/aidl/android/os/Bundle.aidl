// Stand-in for the Android SDK's declaration of Bundle, which Debian's aidl does not ship.
package android.os;

parcelable Bundle;
