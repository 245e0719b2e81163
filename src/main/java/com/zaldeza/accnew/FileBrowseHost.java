package com.zaldeza.accnew;

/**
 * An activity that opens the camera / file-manager choice for a dialog view and hands the picked
 * file back to that view. mode says which view asked ("new", "edit" or "action").
 */
public interface FileBrowseHost {
    void showBrowseDialog(String mode);
}
