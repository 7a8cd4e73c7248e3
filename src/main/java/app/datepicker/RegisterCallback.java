/*
 * Stores the token from a successful instance-id task in WebAppActivity.registrationId, where the
 * register and unregister tasks read it; a failed task leaves the stored value unchanged.
 */
package app.datepicker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM 註冊回應輔助工具
 */
public final class RegisterCallback implements OnCompleteListener<InstanceIdResult> {

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) return;
        WebAppActivity.registrationId = task.getResult().getToken();
    }

}
