/*
 * Supplies the Cast framework's options: getCastOptions builds CastOptions naming the receiver
 * application, and no additional session providers are offered.
 */
package org.syrovan.camera;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.Logger;

public class CastOptionsProvider implements OptionsProvider
{
    private static final String TAG = "CastOptionsProvider";

    @Override
    public CastOptions getCastOptions(Context context)
    {
        Logger.debug(TAG, "getCastOptions");

        String syrovanId = context.getString(R.string.app_id);
        String receiverAppId = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
        receiverAppId = ApplicationId.APPLICATION_ID;
        // The receiver id passed here is ApplicationId.APPLICATION_ID, the value assigned last
        // above.
        CastOptions castOptions = new CastOptions.Builder()
                .setReceiverApplicationId(receiverAppId)
                .build();
        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext)
    {
        Logger.debug(TAG, "getAdditionalSessionProviders");
        // Returning null supplies no additional session providers.
        return null;
    }
}
