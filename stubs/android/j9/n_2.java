// Stand-in for Firebase Authentication's signed-in user (a type only: the stand-in signs nobody in),
// written under the names the app calls it by: F0() is getUid(), z0() getEmail().
package j9;

public abstract class n_2 {
    public abstract String F0();

    public abstract String z0();
}
