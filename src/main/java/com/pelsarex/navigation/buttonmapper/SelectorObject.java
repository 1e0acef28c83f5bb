/*
 * Holds one selectable entry: a title, an icon given as an int or a Drawable, a string named pack
 * notifier, and a boolean flag. The class only stores and returns these values and has no logic of
 * its own. Title and pack notifier start as empty strings, the int icon as 0 and the Drawable as
 * null.
 */
package com.pelsarex.navigation.buttonmapper;

import android.graphics.drawable.Drawable;

public class SelectorObject {

    String _title = "";
    int _icon;
    Drawable _icon_drawable;
    String _pack_notifier = "";
    /**
     * Stored and returned unchanged; nothing in this class reads it to choose between the two icon
     * fields.
     */
    boolean _drawable;


    public boolean get_boolean_drawable() {
        return _drawable;
    }

    public void set_boolean_drawable(boolean check_drawable) {
        _drawable = check_drawable;
    }

    public Drawable get_icon_drawable() {
        return _icon_drawable;
    }

    public void set_icon_drawable(Drawable _ico) {
        _icon_drawable = _ico;
    }

    public int get_icon() {
        return _icon;
    }

    public String get_title() {
        return _title;
    }

    public String get_pack_notifier() {
        return _pack_notifier;
    }

    public void set_icon(int icn) {
        _icon = icn;
    }

    public void set_title(String tit) {
        _title = tit;
    }

    public void set_pack_notifier(String _pack) {
        _pack_notifier = _pack;
    }
}
