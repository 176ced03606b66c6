package com.evtato.lucasoiltv.android.jobs;

import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Buying from the roadblock on a Fire TV: the Amazon Appstore is asked, never answers, and nothing is bought. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AmazonPurchaseTest {

    @Test
    public void amazonAppstoreAbsentEndsThePurchaseUnpaid() throws Exception {
        // The message is the one shown when the Appstore gives no product, and the shared steps
        // then check that nothing was bought.
        GooglePurchaseTest.purchaseEndsUnpaid("firetv", "The product could not be found.");
    }
}
