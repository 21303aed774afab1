// Stand-in for the (forked) Yalantis Side-Menu's yalantis.com.sidemenu.interfaces.ScreenShotable
// (the app returns none and the stand-in menu takes no screenshots).
package yalantis.com.sidemenu.interfaces;

public interface ScreenShotable {
}
