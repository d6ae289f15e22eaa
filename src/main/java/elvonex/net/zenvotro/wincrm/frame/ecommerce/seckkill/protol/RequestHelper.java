/*
 * Builds JSON bodies for the seckill queries and sends them through the shared ParserManager to
 * the navigation query URL. Each public method picks a ResultBase subclass and a type code. A
 * private sender registers a listener under a fresh request code and then calls getInfo. The
 * listener copies the error code and info text into the result and parses the content only when
 * the error is 0. A ForeTask then stores a successful 652 or 651 result in TicketData, fires a
 * MsgCenter message and calls back. The failure paths shown still call back with the unfilled
 * result, so callers must check success.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.task.ForeTask;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.winbase.msg.MsgCenter;

public class RequestHelper
{
    /**
     * Receives the type code and the ResultBase subclass filled for it; the result comes as
     * Object, so callers cast it by type.
     */
    public interface OnResult
    {
        public void onResult(int type, Object result);
    }

    private static String getRequestUrl()
    {
        return NaviHelper.getInstance(WinCRMApp.getApplication()).getQueryUrl();
    }

    /**
     * Sender for 652, 653 and 654; unlike request63xGet it also resyncs ResultBase.timeDelta and
     * persists 652 content per city code.
     */
    private static void requestGet(final int type, JSONObject json,
            final ResultBase result, final OnResult callback)
    {
        XLog.d("Request Get:", type);

        final ParserManager mgr = ParserManager.getInstance(WinCRMApp.getApplication());
        // Without a manager nothing is sent, so the callback gets the untouched result, with
        // success false and errCode -1.
        if (mgr == null)
        {
            if (callback != null)
            {
                callback.onResult(type, result);
            }
            return;
        }
        // The listener is keyed by this code and added before getInfo is called.
        int reqCode = ParserManager.getReqCode();
        mgr.addListener(reqCode, new IParserListener()
        {
            @Override
            public void onResult(final int type, int reqCode, Response response, String infoOfQuery)
            {
                // parse the response content
                result.errCode = response.mError;
                result.errMsg = infoOfQuery;
                // A nonzero mError skips parsing, so success stays false and the callback sees
                // only errCode and errMsg.
                if (response.mError == 0)
                {
                    // Runs before parse, so the clock offset is updated even if the type-specific
                    // parse then fails.
                    result.setTimeDelta(response.mContent);
                    result.parse(response.mContent);

                }
                // The raw 652 content is saved under the city code so TicketData.getResult652 can
                // reparse it later through OrderPersist.get652ByPOI.
                if (result.success)
                {
                    // save the 652 response content
                    if (type == 652)
                    {
                        OrderPersist.save652WithPOI(WinCRMApp.getCityCode(), response.mContent);
                    }
                }
                new ForeTask()
                {
                    @Override
                    public void onFore()
                    {
                        if (result.success)
                        {
                            // save the result
                            if (type == 652)
                            {
                                TicketData.setResult652((Result652) result);

                                MsgCenter.fire(22000, result);
                            }
                        }

                        if (callback != null)
                        {
                            callback.onResult(type, result);
                        }
                    }
                }.start();

            }
        });
        try
        {
            // Anything thrown here, such as from the URL lookup, is reported below through the
            // callback with the unparsed result.
            mgr.getInfo(reqCode, type, getRequestUrl(), json.toString(), true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (callback != null)
            {
                callback.onResult(type, result);
            }
        }
    }

    /**
     * send request of searching special ticket .
     * 
     * @param callback
     */
    public static void request652(OnResult callback)
    {
        // create json object
        JSONObject json = new JSONObject();
        // A JSONException is only printed, and the request is still sent, possibly without poi.
        try
        {
            json.put("poi", WinCRMApp.getCityCode());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // send request
        requestGet(652, json, new Result652(), callback);
    }

    /**
     * send request of searching building project.
     * 
     * @param callback listener of return value of the request
     */
    public static void request651(OnResult callback)
    {
        // create json object
        JSONObject json = new JSONObject();
        // 651 sends an empty body through request63xGet, which neither touches the time offset nor
        // persists the response.
        request63xGet(651, json, new Result651(), callback);
    }

    /*
     * get common use
     */
    private static void request63xGet(final int type, JSONObject json,
            final ResultBase result, final OnResult callback)
    {
        // Same flow as requestGet without setTimeDelta and the 652 persistence; only type 651 is
        // stored in TicketData and announced with message 27000.
        final ParserManager mgr = ParserManager.getInstance(WinCRMApp.getApplication());
        if (mgr == null)
        {
            if (callback != null)
            {
                callback.onResult(type, result);
            }
            return;
        }
        int reqCode = ParserManager.getReqCode();
        mgr.addListener(reqCode, new IParserListener()
        {
            @Override
            public void onResult(final int type, int reqCode, Response response, String infoOfQuery)
            {
                // parse the response content
                result.errCode = response.mError;
                result.errMsg = infoOfQuery;
                if (response.mError == 0)
                {
                    result.parse(response.mContent);

                }
                new ForeTask()
                {
                    @Override
                    public void onFore()
                    {
                        if (result.success)
                        {
                            // save the result
                            if (type == 651)
                            {
                                TicketData.setResult651((Result651) result);

                                MsgCenter.fire(27000, result);
                            }
                        }

                        if (callback != null)
                        {
                            callback.onResult(type, result);
                        }
                    }
                }.start();

            }
        });
        try
        {
            mgr.getInfo(reqCode, type, getRequestUrl(), json.toString(), true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (callback != null)
            {
                callback.onResult(type, result);
            }
        }
    }

    /**
     * send request of ordering
     * 
     * @param callback listener of return value of the request
     * @param filmId id of ticket
     */
    public static void request653(OnResult callback, String filmId)
    {
        // create json object
        JSONObject json = new JSONObject();
        Result653 result =  new Result653();
        // Errors from building the body, or thrown out of requestGet before its own try, reach the
        // catch below, which puts the exception message in errMsg and calls back with type 653.
        try
        {
            json.put("filmid", filmId);
            json.put("poi", WinCRMApp.getCityCode());
            // send request
            requestGet(653, json, result, callback);
        }
        catch (Exception ex)
        {
            result.errMsg = ex.getMessage();
            if (callback != null)
            {
                callback.onResult(653, result);
            }
            ex.printStackTrace();
        }
    }

    /**
     * send request to check order status
     * 
     * @param callback listener of return value of the request
     * @param idCard id card number of customer
     * @param orderno order number
     */
    public static void request654(OnResult callback, String idCard, String orderno)
    {
        // create json object
        JSONObject json = new JSONObject();
        Result654 result =  new Result654();
        
        // Failures here are reported the same way as in request653, with type 654.
        try
        {
            json.put("idcard", idCard);
            json.put("orderno", orderno);
            json.put("poi", WinCRMApp.getCityCode());
            // send request
            requestGet(654, json, result, callback);
        }
        catch (Exception ex)
        {
            result.errMsg = ex.getMessage();
            if (callback != null)
            {
                callback.onResult(654, result);
            }
            ex.printStackTrace();
        }
    }
}
