package com.dranelor.tvgo.act;

import static org.junit.Assert.assertNotNull;

import com.dranelor.tvgo.app.TVGOApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TVGOApp.class)
public class ActLoadingTest {
    @Test
    public void startsWithSplash() {
        ActLoading act = Robolectric.buildActivity(ActLoading.class).setup().get();
        assertNotNull(act.ivSplashBg);
        System.out.println(RuntimeEnvironment.getApplication().getClass());
    }
}
