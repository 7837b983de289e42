/*
 * Fetches an image through the message manager service and reports the outcome to two optional
 * listeners. downloadImage enqueues the request and returns at once, so the listeners are called
 * later from the callback. A successful response is decoded into a Bitmap for the success
 * listener. A non-success status, a read error or a transport failure each send the same localized
 * message, read from the supplied context, to the error listener.
 */
package com.ralvenex.unite.axess.views.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvenex.messagingview.interfaces.IImageDownloader;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.am.models.GetAlertImageRequest;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.utilities.MyLog;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AxessImageDownloader implements IImageDownloader
{
    private static final String TAG = AxessImageDownloader.class.getCanonicalName();

    @Override
    public void downloadImage(String URL, long serverSideAlertId, ISuccessListener successListener, IErrorListener errorListener, Context context)
    {
        MyLog.v(TAG, "Downloading image with URL " + URL);
        // The request carries the URL and the content type "image/png"; Retrofit later calls
        // exactly one of onResponse or onFailure.
        ServiceProvider.getMessageManagerService()
                       .messageDownloadImage(new GetAlertImageRequest(URL, "image/png"))
                       .enqueue(new Callback<ResponseBody>()
                       {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                            {
                                // isSuccessful is true only for HTTP codes 200 through 299, so a
                                // 404, for example, takes the else branch below.
                                if (response.isSuccessful())
                                {
                                    try
                                    {
                                        if (null != successListener)
                                        {
                                            // Reads the whole body into memory before decoding; an
                                            // IOException here is caught below.
                                            byte[] byteArray = response.body().bytes();
                                            // decodeByteArray returns null when the bytes are not
                                            // a decodable image, and that null reaches the
                                            // listener unchanged.
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                            successListener.onImageDownloadSuccess(bitmap);
                                        }
                                        else
                                        {
                                            // With nobody to receive the bitmap, the body is
                                            // closed unread so its connection is released.
                                            response.body().close();
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        // A read error is logged and reported to the error
                                        // listener.
                                        MyLog.e(TAG, "Cannot parse image: ", e);
                                        if (null != errorListener)
                                        {
                                            errorListener.onImageDownloadError(context.getString(R.string.image_failed_to_download));
                                        }
                                    }
                                }
                                else
                                {
                                    if (null != errorListener)
                                    {
                                        errorListener.onImageDownloadError(context.getString(R.string.image_failed_to_download));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t)
                            {
                                // Reached when no HTTP response exists at all, such as no network
                                // or a timeout.
                                MyLog.e(TAG, "Cannot download the image!", t);
                                if (null != errorListener)
                                {
                                    errorListener.onImageDownloadError(context.getString(R.string.image_failed_to_download));
                                }
                            }
                       });
    }
}
