package app.datepicker;

import b.b.b.d.Y;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM 註冊回應輔助工具
 */
public final class RegisterCallback implements b.b.a.a.g.c_2<b.b.b.d.a_2> {

    @Override
    public void a(b.b.a.a.g.g<b.b.b.d.a_2> task) {
        if (!task.d()) return;
        WebAppActivity.registrationId = ((Y) task.b()).a;
    }

}
