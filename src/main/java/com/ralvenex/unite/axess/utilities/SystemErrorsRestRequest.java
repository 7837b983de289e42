/*
 * Fetches the system status errors and reports the result to a listener; the request starts as
 * soon as the object is built. It first goes through the message manager service; a successful
 * response passes its body to requestDone, and any other response calls requestFailure. If the
 * call fails with NoConnectionException while DECT is available, the same request is sent again
 * over the DECT channel. There, a status of 200 has its content parsed with Gson into the same
 * response type, and any other outcome calls requestFailure.
 */
package com.ralvenex.unite.axess.utilities;

import android.content.Context;
import android.util.Log;

import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.myco.dect.messaging.RequestCallback;
import com.ralvenex.myco.dect.messaging.RequestParameters;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.am.models.unite.SystemStatusErrorResponseObject;
import com.ralvenex.unite.axess.dect.DectApiRequest;
import com.ralvenex.unite.axess.dect.NoConnectionException;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemErrorsRestRequest {

	public interface SystemErrorRequestInterface {
		void requestDone(SystemStatusErrorResponseObject systemStatus);
		void requestFailure();
	}
	/**
	 * Kept because the failure callback needs it later, to check DECT availability and to build
	 * the DECT request.
	 */
	private Context mContext;

	public SystemErrorsRestRequest(Context aContext, SystemErrorRequestInterface aSystemStatusInterface) {
		mContext = aContext;
		// Building the object sends the request, so there is no separate start call and each
		// instance sends exactly one request.
		systemErrorsRequest(aSystemStatusInterface);
	}

	private void systemErrorsRequest(final SystemErrorRequestInterface aSystemStatusInterface) {
		ServiceProvider.getMessageManagerService().getSystemStatus().enqueue(new Callback<SystemStatusErrorResponseObject>() {

			@Override
			public void onResponse(Call<SystemStatusErrorResponseObject> call, Response<SystemStatusErrorResponseObject> response) {

				// Retrofit's isSuccessful accepts any 2xx code, so a 204 also reaches requestDone
				// with whatever body was returned.
				if (response.isSuccessful()) {
					aSystemStatusInterface.requestDone(response.body());
				} else {
					aSystemStatusInterface.requestFailure();
				}
			}

			// Any other failure, or no DECT available, is reported to the listener as a failure.
			@Override
			public void onFailure(Call<SystemStatusErrorResponseObject> call, Throwable t) {

				// Fall back to the DECT channel when there is no network connection
				if (t instanceof NoConnectionException && MessagingManager.isDectAvailable(mContext)) {

					MyLog.i("GetSystemStatus", "DECT -  Trying to get system status through DECT channel.");
					RequestCallback requestCallback = new RequestCallback() {

						@Override
						public void onSendingFailed(int reason) {
							UniteAscomLogger.w("DECT -  get system status failed with reason: "+reason);
							aSystemStatusInterface.requestFailure();
						}

						@Override
						public void onResponseReceived(com.ralvenex.myco.dect.messaging.Response response) {
							// Only exactly 200 counts as success here, which is narrower than the
							// 2xx range on the network path.
							if (response.getStatusCode() == 200) {
								Log.d("GetSystemStatus", "DECT - onResponseReceived get system status errors: " + response);
								Gson gson = new Gson();
								SystemStatusErrorResponseObject object = gson.fromJson(response.getContentData(), SystemStatusErrorResponseObject.class);
								aSystemStatusInterface.requestDone(object);
							} else {
								UniteAscomLogger.w("DECT -  get system status failed with the response code: "+response.getStatusCode());
								aSystemStatusInterface.requestFailure();
							}
						}
					};

					RequestParameters requestParameters = new RequestParameters(50000);
					// The cast holds because of the instanceof check above, and it resends the
					// original request carried by the exception.
					new DectApiRequest(mContext).request(((NoConnectionException) t).getRequest(),
							requestParameters, requestCallback, "", 3);
				} else {
					aSystemStatusInterface.requestFailure();
				}
			}
		});
	}

}
