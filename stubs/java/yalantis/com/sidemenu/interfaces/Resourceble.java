// Stand-in for the (forked) Yalantis Side-Menu's yalantis.com.sidemenu.interfaces.Resourceble.
package yalantis.com.sidemenu.interfaces;

public interface Resourceble {

    String getName();

    int getImageRes();
}
