/*
 * Button handler that asks the system for the stored permissions; the answer arrives in the
 * activity's permission result callback with the code REQUEST_PERMISSION.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import java.util.List;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 權限請求對話窗按鈕監聽器
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final WebAppActivity activity;
    public final List permissions;

    public PermissionRequestListener(WebAppActivity activity, List permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The raw list is copied into a String array, so every element must be a String.
        ActivityCompat.requestPermissions(activity,
                (String[]) permissions.toArray(new String[permissions.size()]),
                WebAppActivity.REQUEST_PERMISSION);
    }

}
