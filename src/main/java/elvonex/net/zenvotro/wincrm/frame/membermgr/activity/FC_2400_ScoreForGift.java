/*
 * Shows a grid of gifts that can be redeemed for member points, all loaded under one fixed tree
 * code. onCreate builds the grid and the point bar, then loadResWithTreecode starts a worker
 * thread that uses the cached resource or sends a synchronous WinProtocol393 request, and hands
 * any non-null result to UpHandler, which shows its description in a dialog. The overridden hooks
 * onResourceDownloadSuccess and updateCurrentView bind the adapter, load the cell images and
 * attach or refresh the grid. mMyoint holds the user's points; the point bars write it, and the
 * grid click check reads it. In Dihonet builds a second bar shows name, store and points,
 * refreshed from the server through WinProtocol104.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.TaskUtil;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol104;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.WinProtocol393;
import elvonex.net.zenvotro.wincrm.component.usermgr.ProtocalRequestListener;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_2400_ScoreForGift extends ResourceDownloaderBaseActivity  
{	
	private final static String				TAG = FC_2400_ScoreForGift.class.getSimpleName();
	/**
	 * Image width is half the screen width times this factor plus one: for a 720 px screen, 360 *
	 * 0.75 = 270, giving 271.
	 */
	private final static float 				IMAGE_SCALE_FACTOR = 0.75f;
	/**
	 * The only message code UpHandler handles.
	 */
	private static final int 				resourceDownloadDialog	= 1;

	
	/**
	 * Used both as the cache key and as the tree code sent with protocol 393.
	 */
	private String 					mTreeCode = "root_loreal_member_integral";
	private GridView 				mGridView; //商品列表
	private ScoreForGiftAdapter 	  mAdapter;
	private Activity				mContext;
	private ExchangeBarView     	mExchangebar; //积分兑换条
	private ExchangeBarForDianhonetView     	mExchangeBarForDianhonetView; //积分兑换条
	private UpHandler    			mUHandler;
	/**
	 * Written by both bar updates and the protocol 104 callback, clamped to 0 by setMessage, and
	 * read by the grid click check.
	 */
	private int 					mMyoint;
	/**
	 * Called from the worker thread in loadProgressInfo, not from the UI thread.
	 */
	public interface ExecuteListener {
    	public void onResult(Object result);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_score_for_gift_layout);
		mContext = this;
		mUHandler = new UpHandler();
		initViw();
		// Must run before initExchangeBarForDianhonet, which hides mExchangebar and needs it
		// already found.
		initExchangeBar();
		if(Project.isDihonet())
		{
			initExchangeBarForDianhonet
			();
		}
		loadResWithTreecode();
	}
	
	private void initViw()
	{
		mGridView = (GridView) findViewById(R.id.gv_images);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ScoreForGiftAdapter(this);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                                int position, long id)
	        {
				// Position indexes the children of mResObj, the same object the adapter is bound
				// to in onResourceDownloadSuccess.
				String targetTreeCode = mResObj.getChild(position).getTreeCode();
				float fscore = mResObj.getChild(position).getResData().getPrice();
				// Only Dihonet builds block the exchange when the price exceeds the points, e.g.
				// price 500 against 300 points shows the message; other builds always navigate.
				if(Project.isDihonet() && fscore > mMyoint)
				{
					DialogUtils.showMsgDialog(getString(R.string.meber_point_little), mContext);
				}
				else
				{
					NaviEngine navieng = new NaviEngine(mResObj, 
		                    				mResObj.getChild(position), mContext);
					// These keys carry the gift's price, tree code, SAP code, description and
					// title to the next screen through NaviEngine.doAction.
					Bundle bundle = new Bundle();
					bundle.putFloat("score",fscore);
					bundle.putString("treecode", targetTreeCode);
					bundle.putString("extra_params", mResObj.getChild(position).getResData().getSapCode());
					bundle.putString("resdesc", mResObj.getChild(position).getResData().getDesc());
					bundle.putString("title", mResObj.getChild(position).getTitle().getCenterTitle());
					navieng.doAction(bundle);
				}
	        }     
	    });
	}
	
	private void loadResWithTreecode()
	{
		showProgressDialog();
		loadProgressInfo(new ExecuteListener()
		{
	        @Override
	        public void	onResult(final Object result)
	        {
	        	// Runs on the worker thread, so the result goes through mUHandler, which was
	        	// created in onCreate, to show the dialog on that thread.
	        	hideProgressDialog();
	        	// A null result, from a response without a tree code or a failed parse, shows no
	        	// dialog.
	        	if(result != null)
	        	{
	        		Message msg = mUHandler.obtainMessage(resourceDownloadDialog, result);
	        		mUHandler.sendMessage(msg);
	        	}
	        }
		});
	}
	
	private void loadProgressInfo(final ExecuteListener listener)
	{
		// The request is synchronous, so it runs on a new thread each call instead of the UI
		// thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				ResourceLoader loader = new ResourceLoader(mContext, mTreeCode);
				// A cache hit builds the object from the tree code alone and sends no request.
				if(loader.isResourceCached(mTreeCode))
				{
					ResourceObject resObj = new ResourceObject(mTreeCode, mContext);
					listener.onResult(resObj);
				}
				else
				{
					WinProtocol393 winprotocal393 = new WinProtocol393(mContext, mTreeCode);
					Response rsp  = winprotocal393.sendSyncRequest();
				
					try
					{			
						JSONObject jsonResp = new JSONObject(rsp.mContent);
						// Only a response carrying "treecode" becomes a resource object.
						// Otherwise, or on a parse error, the listener is called with null.
						if(jsonResp.has("treecode"))
						{
							ResourceObject resObj = new ResourceObject(mContext, jsonResp);
							listener.onResult(resObj);
						}
						else
						{
							listener.onResult(null);
						}
					}
					catch(Exception e)
					{
						LOG.E(TAG, e.getMessage());
						listener.onResult(null);
					}
				}
			}
		}).start();
	}
	
	public void initExchangeBar()
	{
		mExchangebar = (ExchangeBarView) findViewById(R.id.exchange_bar);
        // The standard bar never offers an immediate exchange on this screen.
        mExchangebar.disableExchangeNow();
	}
	
	public void initExchangeBarForDianhonet()
	{
		mExchangeBarForDianhonetView = (ExchangeBarForDianhonetView) findViewById(R.id.exchange_bar_dianhonet);
		// Swaps the visible bar: the standard one is removed from layout and the Dihonet one
		// shown.
		mExchangebar.setVisibility(View.GONE);
		mExchangeBarForDianhonetView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initTitleBar(final ResourceObjTitle title)
    {	
		super.initTitleBar(title);
		
       	String righttitle = title.getRightTitle();
       	// The right button is shown only for a non-null, non-empty right title.
       	if(righttitle != null && !righttitle.equals(""))
       	{
       		mTitleBarView.setRightBtnVisiable(View.VISIBLE);
       		mTitleBarView.setRightBtnTitle(title.getRightTitle());
       		Button btnRight = (Button) mTitleBarView.findViewById(R.id.rightbtn);
       		btnRight.setVisibility(View.VISIBLE);
       		btnRight.setOnClickListener(new View.OnClickListener() 
       		{
       			@Override
       			public void onClick(View v)
       			{
       				ArrayList<ResourceObject> rightobjs = title.getRightObjs();
       				// Navigation happens only when the title has exactly one right object; zero or
       				// several do nothing.
       				if(rightobjs != null && rightobjs.size() == 1)
       				{
       					ArrayList<ResourceObject> resObjList = title.getRightObjs();
       					if(resObjList != null && resObjList.size() == 1)
       					{
       						// Records a click statistic before navigating to the rule page.
       						WinStatUtils.AddClickEvent(mContext, "FC-2400-ExchangeRule", AppUtils.getStringByName(mContext, "FC-2400-ExchangeRule"));
       						NaviEngine navieng = new NaviEngine(mResObj, resObjList.get(0), mContext);
               	        	navieng.doAction();        	        	     
       					}
       						
       				}
       			}
               });
       	}
    }
	
	@Override
    public void updateCurrentView()
	{		
	    // The first call attaches the adapter; later calls only refresh it.
	    if(mGridView.getAdapter() == null)
	    {
	        mGridView.setAdapter(mAdapter);
	    }
	    else
	    {
	        mAdapter.notifyDataSetChanged();
	    }
	    	    
	    updateExchngeBar();
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();

        // Both bars are refreshed on each resume, so points changed elsewhere show up when
        // returning.
        updateExchngeBar();
		updateExchngeBarForDiahonet();
	}
	
	public void updateExchngeBar()
	{
		UserManager mgr = UserManager.getUserManager(this);
		// When not logged in, mMyoint and the bar keep their previous values, 0 at first.
		if(mgr.isLogin())
		{
			mMyoint = mgr.getUserInfo().getTotalPoints(); 
			mExchangebar.setTitle(mMyoint);
		}
	}
	
	private void updateExchngeBarForDiahonet()
	{
		if(Project.isDihonet())
		{
			// The progress dialog is hidden in the protocol 104 callback in loadUserInfo.
			showProgressDialog();
			UserManager mgr = UserManager.getUserManager(this);
			String username = mgr.getUserInfo().getLastName();
			String address = mgr.getUserInfo().getStoreName();
			mMyoint = mgr.getUserInfo().getTotalPoints();
			// Shows the locally stored values first; loadUserInfo then refreshes them from the
			// server.
			setMessage(username, address);
			loadUserInfo(mgr);
		}
	}
	
	private void loadUserInfo(final UserManager mgr)
	{
		loadUserInfo(new UserRequestListener()
		{ 	
	            @Override
	            public void onUserRequestResult(Response response, String errorCode, Object obj)
	            {
	            	// Reads the values back from UserManager and does not use response, errorCode
	            	// or obj.
	            	final String username = mgr.getUserInfo().getLastName();
					final String address = mgr.getUserInfo().getStoreName();
					mMyoint = mgr.getUserInfo().getTotalPoints();
					TaskUtil.fore(new Runnable()
					{
						public void run()
						{
							setMessage(username, address);
							hideProgressDialog();
						}
					});
	            }
	        });
	}
	
	private void setMessage(String username, String address)
	{
		// Negative points are stored and shown as 0, e.g. -20 becomes 0, which also affects the
		// click check.
		if(mMyoint < 0)
		{
			mMyoint = 0;
		}
		// Both setTitle overloads are called with the same point value.
		mExchangeBarForDianhonetView.setTitle(username, address, mMyoint);
		mExchangeBarForDianhonetView.setTitle(mMyoint);
	}
	
	private void loadUserInfo(final UserRequestListener listener)
	{
		UserManager mgr = UserManager.getUserManager(this);
		// The stored mobile number is sent as the customer id together with the stored password.
		String customid = mgr.getUserInfo().getMobileNum();
		String password = mgr.getUserInfo().getPassword();
		
	    WinProtocol104 protocal = new WinProtocol104(this, password, customid);
	    // The wrapper and the caller's listener refer to each other, and the protocol reports to
	    // the wrapper.
	    final ProtocalRequestListener requestlistener = new ProtocalRequestListener(protocal, listener, this);
	    listener.setProtocalListener(requestlistener);
	    protocal.setCallback(requestlistener);
	    protocal.sendRequest(true);
	}
	
	private void setImageLoaderOptions()
	{
		  // Images are cached on disc, stretched exactly to the target size and decoded as
		  // ARGB_8888.
		  DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .cacheOnDisc(true)
	        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        .bitmapConfig(Bitmap.Config.ARGB_8888)
	        .displayer(new SimpleBitmapDisplayer())
	        .build();	        
	        
		 setImageLoaderOptions(options);
	}
	
	@Override
	protected void onResourceDownloadSuccess()
	{	
        // The width must be set before images are loaded below.
        setImageWidth((int)((mScreenWidth / 2) * IMAGE_SCALE_FACTOR) + 1);
        setImageWidth((int)((mScreenWidth / 2) * IMAGE_SCALE_FACTOR) + 1);
        setImageLoaderOptions();
	    // The adapter gets its data before the images start loading, so getView can look up
	    // positions.
	    mAdapter.setDataSource(mResObj);
	    loadAllChildsImage();
	}
	
	public class ScoreForGiftAdapter extends ResourceBaseAdapter
	{
		public ScoreForGiftAdapter(ResourceDownloaderBaseActivity activity)
		{
			super(activity);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View result = convertView;
											
		    // Reuses the recycled cell view and inflates only when none is given.
		    if(result == null)
	        {
		        result = LayoutInflater.from(mContext).inflate(R.layout.item_mmbr_score_for_gift_layout, null);
	        }		    
		   	
			ImageView imgview = (ImageView) result.findViewById(R.id.image);
			// The bitmap is set once the image for this position has loaded; until then the cell shows the loading picture.
			Bitmap bmp = getLoadedImage(position);
			if(bmp != null)
				imgview.setImageBitmap(bmp);
			else
				imgview.setImageResource(R.drawable.bg_cont_loadingpic);
							
			return result;
		} 
	}
	
    public class UpHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {   
            // Message codes other than resourceDownloadDialog are ignored.
            switch (msg.what)
            {
                case resourceDownloadDialog:
                {
                	// Never null here, since loadResWithTreecode posts only non-null results.
                	ResourceObject resObj = (ResourceObject)msg.obj;
                	DialogUtils.showMsgDialog(resObj.getResData().getDesc(), mContext);
                    break;
                }
            }
        }   
    }
}
