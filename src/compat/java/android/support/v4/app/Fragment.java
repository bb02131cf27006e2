package android.support.v4.app;

/**
 * Stand-in for the pre-AndroidX class. arouter-compiler 1.5.2 calls
 * elements.getTypeElement("android.support.v4.app.Fragment").asType() and dies when the class is missing
 * (in Gradle builds, Jetifier rewrites that name to androidx).
 */
public class Fragment {
}
