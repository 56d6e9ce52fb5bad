/*
 * Sends the add-device call on a background thread, retried by the base task, and reports the
 * outcome to an optional listener. The caller's QueryParameters become the request query, which is
 * sent through MFClient's sessionRequest. In onPostExecute, any non-null response, whatever it
 * contains, goes to the success callback. A null response, which means every attempt failed, goes
 * to the failure callback with the last exception caught.
 */
package com.braberel.android.async_tasks;

import com.braberel.android.api_custom.DeviceAddDeviceResponse;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MFClient;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;

import java.util.LinkedHashMap;

/**
 * API Task for adding a device
 */
public class DeviceAddDeviceTask extends RetryAsyncTask<Void, DeviceAddDeviceResponse> {

    private final MFClient mediaFire;
    private final Callback callback;

    public DeviceAddDeviceTask(final MFClient mediaFire, final int retries, final Callback callback) {
        super(retries);
        this.mediaFire = mediaFire;
        this.callback = callback;
    }

    @Override
    protected DeviceAddDeviceResponse doApiRequestInBackground(final QueryParameter... parameters) throws MediaFireException {
        final LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        // A null or empty parameter array gives an empty query. If a key repeats, the later value
        // wins but keeps the first key's position in the LinkedHashMap.
        if(parameters != null && parameters.length != 0){
            for(final QueryParameter queryParameter : parameters){
                query.put(queryParameter.getKey(), queryParameter.getValue());
            }
        }

        final MediaFireApiRequest path = new MFApiRequest("/device/add_device.php", query, null, null);
        return mediaFire.sessionRequest(path, DeviceAddDeviceResponse.class);
    }

    @Override
    protected void onPostExecute(final DeviceAddDeviceResponse response) {
        super.onPostExecute(response);

        if(callback != null){
            if(response != null){
                callback.onDeviceAddDeviceSuccess(response);
            }else{
                callback.onDeviceAddDeviceFailed(getMediaFireException());
            }
        }
    }

    /**
     * Callback interface
     */
    public static interface Callback {

        public void onDeviceAddDeviceSuccess(final DeviceAddDeviceResponse response);
        public void onDeviceAddDeviceFailed(final MediaFireException cause);
    }

}
