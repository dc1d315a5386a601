/*
 * Retrofit callback that routes each outcome to one of three hooks, all no-ops until a subclass
 * overrides them. onSuccess gets the body, possibly null, of a 2xx response; onResponseFailure
 * gets any other HTTP response; onRequestFailure runs when no response arrived at all.
 */
package lib.kuaizhan.sohu.com.baselib.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onResponseFailure(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onRequestFailure(t);
    }

    protected void onSuccess(T data) {
    }

    protected void onResponseFailure(Response<T> response) {
    }

    protected void onRequestFailure(Throwable t) {
    }
}
