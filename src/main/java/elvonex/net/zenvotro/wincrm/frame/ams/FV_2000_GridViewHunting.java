/*
 * Shows a grid of medals for a beacon hunt and a button that opens a dialog saying whether a prize
 * can be claimed. After the resource download succeeds, initView turns each child resource into an
 * InfoMessageModel and starts loading both images of every child. judgeNeedLightSum reads each
 * model's beacon list and marks a medal as lit when any of its beacons is reported pressed by
 * IndoorNaviShowManager, then sets the shared ifCanExchange flag. MyAdapter draws the gray or lit
 * image by state and caches it, and WarnDialog picks its background from ifCanExchange when it is
 * created.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbeacon.indoornavi.IndoorNaviShowManager;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.BitmapCacheUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

/**
 * 生成狩猎地图的gridview
 * 
 */
public class FV_2000_GridViewHunting extends ResourceDownloaderBaseFVViewv
        implements View.OnClickListener {
    private MyAdapter adapter;

    private List<InfoMessageModel> msgModels;

    private View view;

    private GridView mGridView;

    private LinearLayout grid_bottom_layout;

    private TextView tv_exchange;

    /**
     * Replaced by a new dialog on every click of the exchange button.
     */
    private WarnDialog warn_dialog;

    /**
     * Set by judgeNeedLightSum to whether at least ten medals are lit; WarnDialog reads it only in
     * its own onCreate.
     */
    private boolean ifCanExchange = true;

    /**
     * Cache-key prefixes joined with the grid position, for example "light2" or "gray2", so each
     * cell keeps its two bitmaps apart.
     */
    private static final String LIGHT = "light";

    private static final String GRAY = "gray";

    /**
     * Square cell side is screen width divided by this; stays 4 unless the parent resource's spec
     * gives a number.
     */
    private int columNum = 4;

    @Override
    public void onCreate(Activity activity, Bundle arguments) {
        super.onCreate(activity, arguments);
        view = mInflater.inflate(R.layout.acvt_ams_fv_2000_gride_layout,
                null);
        mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
    }


    @Override
    public View getLayoutView() {
        return view;

    }

    @Override
    public void updateCurrentView() {

    }

    /**
     * Images arrive after cells may already be drawn, so the grid is redrawn to pick up each
     * bitmap as it finishes.
     */
    @Override
    protected void onLoadImageComplete(int loadFlag, String url, Bitmap bitmap) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Both are null until initView runs after the download, so nothing is recomputed before
        // then; on return the pressed beacons are checked again so newly lit medals appear.
        if (msgModels != null && adapter != null) {
            judgeNeedLightSum();
            adapter.notifyDataSetInvalidated();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (msgModels != null && adapter != null) {
            judgeNeedLightSum();
            adapter.notifyDataSetInvalidated();
        }

    }

    /*
     * 重写父类方法
     */
    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
        // Two URLs per child, the gray image and the lit image, are queued, so the list holds
        // twice as many entries as there are children.
        if (mResObj != null) {
            ArrayList<String> urls = new ArrayList<String>();
            for (ResourceObject resObj : mResObj.getAllChilds()) {
                urls.add(resObj.getResData().getResUrl());
                urls.add(resObj.getResData().getResSubUrl());
            }
            // Models and adapter must exist before the images load, because onLoadImageComplete
            // only refreshes a non-null adapter.
            initView();
            loadAllImageByUrl(urls);// 加载图片
        }
    }

    private void initView() {
        msgModels = getListFromResObj(mResObj);
        mGridView = (GridView) view.findViewById(R.id.gv_images);
        mGridView.setPadding(20, 20, 20, 20);
        mGridView.setHorizontalSpacing(10);
        // Spacing scales with screen width: on a 1080-pixel screen rows sit 108 pixels apart and
        // the column width hint is 54 pixels.
        mGridView.setVerticalSpacing(getScreenWidth() / 10);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setColumnWidth(getScreenWidth() / 20);

        grid_bottom_layout = (LinearLayout) view
                .findViewById(R.id.grid_bottom_layout);
        tv_exchange = (TextView) view.findViewById(R.id.tv_exchange);
        tv_exchange.setOnClickListener(this);
        // The spec text is parsed as the column count; an empty spec keeps 4 columns, and
        // non-numeric text makes Integer.valueOf throw.
        String num = mResObj.getResData().getSpec();
        adapter = new MyAdapter();
        mGridView.setAdapter(adapter);
        judgeNeedLightSum();
        if (!TextUtils.isEmpty(num)) {
            columNum = Integer.valueOf(num);
            mGridView.setNumColumns(columNum);
        }
        // Runs after columNum may have changed, so the requested image width matches the real
        // column count, for example 1080 / 4 = 270 passed through dip2px.
        super.setImageWidth(AppUtils
                .dip2px(mActivity, getScreenWidth() / columNum));
        // The exchange bar stays in its layout default state when there are no medals and is shown
        // once at least one exists.
        if (msgModels.size() != 0) {
            grid_bottom_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one model per child in child order, so a model's list index equals its grid position
     * and its cache keys; a null resource gives an empty list.
     */
    private List<InfoMessageModel> getListFromResObj(ResourceObject obj) {
        List<InfoMessageModel> list = new ArrayList<InfoMessageModel>();
        if (obj != null) {
            for (int i = 0; i < obj.getAllChilds().size(); i++) {
                ResourceObject roj = obj.getChild(i);
                InfoMessageModel state = new InfoMessageModel();
                state.setResObj(roj);
                String guide = roj.getResData().getGuide();
                if (!TextUtils.isEmpty(guide)) {
                    // The guide is stored with '^' in place of double quotes; swapping them back
                    // yields JSON text that judgeNeedLightSum parses.
                    guide = guide.replace('^', '"');
                    state.setGuide(guide);
                }
                // Every medal starts gray; only judgeNeedLightSum moves it to state 1.
                state.setState(0);
                list.add(state);
            }
        }
        return list;
    }

    /**
     * This method sets a model's state only to 1 and never back to 0, so it counts models that are
     * already lit as well as those lit now.
     */
    private void judgeNeedLightSum() {
        int medalSum = 0;
        for (InfoMessageModel model : msgModels) {
            try {
                String guide = model.getGuide();
                if (!TextUtils.isEmpty(guide)) {
                    JSONObject jsonObject = new JSONObject(guide);
                    // The "beacons" value is read as a string and parsed again as an array, so it
                    // may be stored either as nested JSON or as JSON text.
                    JSONArray array = new JSONArray(jsonObject.getString("beacons"));
                    model.setSum(array.length());//设置每枚勋章对应的信标数
                    for (int i = 0; i < array.length(); i++) {
                        // This inner catch means a malformed beacon skips only that beacon and the
                        // loop goes on to the rest of the medal's beacons.
                        try {
                            JSONObject jobj = array.getJSONObject(i);
                            SimpleBeaconDevice device = new SimpleBeaconDevice();
                            device.setUuid(jobj.getString("uuid"));
                            device.setMac(jobj.getString("mac"));
                            String major = jobj.getString("major");
                            if (!TextUtils.isEmpty(major)) {
                                // major and minor stay unset when empty; non-numeric text throws
                                // NumberFormatException and drops that beacon.
                                device.setMajor(Integer.parseInt(major));
                            }
                            String minor = jobj.getString("minor");
                            if (!TextUtils.isEmpty(minor)) {
                                device.setMinor(Integer.parseInt(minor));
                            }
                            // One pressed beacon is enough to light the medal, regardless of how
                            // many beacons it lists.
                            if (IndoorNaviShowManager.getInstance(mActivity)
                                    .getPressed(device)) {
                                model.setState(1);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (model.getState() == 1) {
                medalSum++;
            }

        }
        // Ten lit medals gives true and nine gives false.
        if (medalSum > 9) {//至少点亮十枚勋章才能兑换
            ifCanExchange = true;
        } else {
            ifCanExchange = false;
        }

    }

    /**
     * 创建弹出框
     */
    private void creatDialog() {
        // The dialog's background is chosen in WarnDialog.onCreate from ifCanExchange at that
        // moment, so a dialog built after onShow or onResume reflects the latest count.
        warn_dialog = new WarnDialog(this.mActivity, R.style.MyDialogStyleTop,
                R.layout.dlg_ams_1000_layout);
        Window win = warn_dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        win.setAttributes(params);
        warn_dialog.setCanceledOnTouchOutside(true);
        warn_dialog.show();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_exchange) {

            creatDialog();

        }

    }

    public class WarnDialog extends AlertDialog implements View.OnClickListener {
        private int mResId;

        public WarnDialog(Context context, int theme, int resId) {
            super(context, theme);
            mResId = resId;
        }

        /**
         * This constructor leaves mResId at 0, which onCreate then passes to setContentView.
         */
        public WarnDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(mResId);
            findViewById(R.id.button1).setOnClickListener(this);
            if (ifCanExchange) {
                findViewById(R.id.layout).setBackgroundResource(
                        R.drawable.bg_ams_medal_finished);
            } else {
                findViewById(R.id.layout).setBackgroundResource(
                        R.drawable.bg_ams_medal_unfinished);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button1) {
                cancel();
            }
        }
    }

    /**
     * Rows are taken from msgModels by position, and the viewHolder field always points at the
     * holder of the row that getView is filling.
     */
    public class MyAdapter extends BaseAdapter {
        private ViewHolder viewHolder;

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is reused only if it has the medal text view; otherwise a fresh row
            // is inflated so the tag is known to be a ViewHolder.
            if (convertView == null
                    || convertView.findViewById(R.id.tv_cat_type) == null) {
                convertView = setDataToViewHolder();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Must follow the branch above, because it writes through the viewHolder field that
            // the branch has just set.
            setImgToImageView(position);
            return convertView;
        }

        private void setImgToImageView(int pos) {
            String name = msgModels.get(pos).resObj.getResData().getDesc();
            viewHolder.tv_cat_type.setText(name);
            setViewParams();
            Bitmap nbmp = BitmapCacheUtils.getInstance().getBitmapFromCach(
                    GRAY + pos);
            Bitmap pbmp = BitmapCacheUtils.getInstance().getBitmapFromCach(
                    LIGHT + pos);
            // State 0 shows the main resource image under the gray key and state 1 shows the
            // sub-resource image under the light key; a bitmap is loaded and cached only when the
            // cache misses.
            if (msgModels.get(pos).getState() == 0) {
                if (nbmp != null) {
                    setBitmapToImageView(nbmp, viewHolder.car_type);
                    // FIT_XY is set only on the gray branch, so a recycled view may carry it over
                    // when it shows a lit medal.
                    viewHolder.car_type.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    nbmp = loadBitmapByType(msgModels.get(pos).resObj,
                            ResourceUtils.RES_IMAGE_TYPE_RES);
                    BitmapCacheUtils.getInstance().addCacheBitmap(nbmp,
                            GRAY + pos);
                    setBitmapToImageView(nbmp, viewHolder.car_type);
                    viewHolder.car_type.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
            if (msgModels.get(pos).getState() == 1) {
                if (pbmp != null) {
                    setBitmapToImageView(pbmp, viewHolder.car_type);
                } else {
                    pbmp = loadBitmapByType(msgModels.get(pos).resObj,
                            ResourceUtils.RES_IMAGE_TYPE_RESSUB);
                    BitmapCacheUtils.getInstance().addCacheBitmap(pbmp,
                            LIGHT + pos);
                    setBitmapToImageView(pbmp, viewHolder.car_type);
                }
            }
        }

        private void setBitmapToImageView(Bitmap bp, ImageView iv) {
            // A missing bitmap leaves whatever image the recycled view already shows.
            if (bp != null) {
                iv.setImageBitmap(bp);
            }
        }

        private void setViewParams() {
            ViewGroup.LayoutParams cParams = viewHolder.car_type
                    .getLayoutParams();
            // Square cells: 1080 pixels over 4 columns gives 270 by 270.
            cParams.width = getScreenWidth() / columNum;
            cParams.height = getScreenWidth() / columNum;
            viewHolder.car_type.setLayoutParams(cParams);
        }

        @Override
        public int getCount() {
            return msgModels != null ? msgModels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return msgModels != null ? msgModels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Position is the id because the model list is only rebuilt in initView and is not
            // reordered.
            return position;
        }

        private View setDataToViewHolder() {
            viewHolder = new ViewHolder();
            View view = mInflater.inflate(
                    R.layout.item_ams_hunting_layout_other, null);
            viewHolder.tv_cat_type = (TextView) view
                    .findViewById(R.id.tv_cat_type);
            viewHolder.car_type = (ImageView) view.findViewById(R.id.car_type);
            // The holder is stored on the row so a later getView can take it back from the
            // recycled view.
            view.setTag(viewHolder);
            return view;
        }

        class ViewHolder {
            private ImageView car_type;
            private TextView tv_cat_type;
        }
    }
}
