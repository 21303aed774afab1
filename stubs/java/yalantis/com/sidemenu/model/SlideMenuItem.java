// Stand-in for the (forked) Yalantis Side-Menu's yalantis.com.sidemenu.model.SlideMenuItem. The
// stand-in menu shows the icon resource, so the image url (an avatar, or "") is not kept.
package yalantis.com.sidemenu.model;

import yalantis.com.sidemenu.interfaces.Resourceble;

public class SlideMenuItem implements Resourceble {

    private final String name;
    private final int imageRes;

    public SlideMenuItem(String name, int imageRes, String imageUrl) {
        this.name = name;
        this.imageRes = imageRes;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getImageRes() {
        return imageRes;
    }
}
