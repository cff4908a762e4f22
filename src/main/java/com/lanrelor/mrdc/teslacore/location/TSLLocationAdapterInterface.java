/*
 * Defines the location operations that TSLLocationManager both implements and forwards to an
 * installed implementation; lookup, choosing and distance search report back through
 * TSLLocationCallback as untyped maps.
 */
package com.lanrelor.mrdc.teslacore.location;

import android.content.Context;

import java.util.Map;

public interface TSLLocationAdapterInterface {

     void resetOption(Map options);


     void getLocation(final Context context,TSLLocationCallback tslLocationCallback);


     void startLocation(Context context);


     void stopLocation();

     void destroyLocation();


    void openLocation(final Context context, final Map options);


    void chooseLocation(final Context context, final TSLLocationCallback tslLocationCallback);


    TSLLocationCallback getChooseLocationCallback();


     void distanceSearch(Context context,Map params,TSLLocationCallback distanceCallback);
}
