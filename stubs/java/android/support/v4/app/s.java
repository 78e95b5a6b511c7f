// Bridge: support-v4 FragmentTransaction under the name the code uses (only a parameter type; the tab
// callbacks pass none, as the code never uses it).
package android.support.v4.app;

public abstract class s extends FragmentTransaction { }
