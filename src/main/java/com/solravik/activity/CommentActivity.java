/*
 * Shows a comment form for one hotel order and submits it. The order number, hotel name, bonus and
 * address come from a JSON string passed in the launching intent under "data". The user can toggle
 * a recommend flag and type text. Submitting shows a loading dialog and starts a worker thread
 * that posts the comment through UserMemberNet, stores the raw reply in resultJson and signals the
 * main-thread handler with what 1 (no reply) or 2 (reply received). The cancelled flag lets the
 * handler ignore a reply that arrives after the user closed the dialog.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.net.UserMemberNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;
import com.analytics.agent.StatisticsAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户评点
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout commentLayout;
	private TextView orderNumText;
	private TextView hotelNameText;
	private TextView prizeText;
	private TextView hotelAddressText;
	private ImageView gradeImage;
	private EditText contentEdit;
	private Button submitButton;
	/**
	 * Set when the loading dialog is closed or cancelled and cleared before each submit; while
	 * true the handler drops every message.
	 */
	private boolean cancelled = false;
	private Intent intent;
	private Bundle extras;
	private ScaledDialog loadingDialog;
	/**
	 * Written by the worker thread just before it sends message 2, then read by the handler for
	 * that message.
	 */
	private String resultJson = null;
	/**
	 * 1 means recommended and 0 not; it is sent to the server as the text "1" or "0".
	 */
	private int recommend = 1;
	/**
	 * Stays "" if the order JSON cannot be read.
	 */
	private String orderId = "";
	private String commentContent = "";
	
	private void initViews()
	{
		View headView = findViewById(R.id.ind_head);
		TextView tv = (TextView) headView.findViewById(R.id.tv_head_title);
		tv.setText("入住点评");
		ImageView backImg = (ImageView) headView.findViewById(R.id.img_head_back);
		backImg.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) {
				finish();
			}
		});
		
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		commentLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		
		orderNumText = (TextView) findViewById(R.id.comment_order_num);
		hotelNameText = (TextView) findViewById(R.id.comment_hotel_name);
		prizeText = (TextView) findViewById(R.id.comment_prize);
		hotelAddressText = (TextView) findViewById(R.id.comment_hotel_address);
		gradeImage = (ImageView) findViewById(R.id.comment_grade);
		contentEdit = (EditText) findViewById(R.id.comment_content);
		submitButton = (Button) findViewById(R.id.comment_submit_btn);
		
		gradeImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		fillOrderInfo();
	}
	
	/**
	 * Any failure, such as a missing "data" extra, bad JSON or a missing key, is logged and stops
	 * filling at that point. Views after the failing key keep their layout text.
	 */
	private void fillOrderInfo()
	{
		intent = getIntent();
		extras = intent.getExtras();
		try
		{
			String jsonData = extras.getString("data");
			JSONObject json = new JSONObject(jsonData);
			orderId = json.getString("Orderid");
			orderNumText.setText(orderId);
			hotelNameText.setText(json.getString("HotelName"));
			// For example, a CommentBonus of "20" is shown as "￥20".
			prizeText.setText("￥" + json.getString("CommentBonus"));
			hotelAddressText.setText(json.getString("HotelAddress"));
		}
		catch (Exception ex)
		{
			DebugLog2.logDebug("CommentActivity", ex.getMessage());
		}
	}
	
	/**
	 * Builds a new dialog on each call and replaces the field. The close icon both flags the
	 * request as cancelled and dismisses the dialog. Cancelling with the back key only sets the
	 * flag, because the dialog closes itself.
	 */
	private void showLoadingDialog()
	{
		loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,
				R.style.FullHeightDialog);

		TextView loadingTipsText = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);
		String loadingTips = StringUtil.getLoadingTips(this);
		loadingTipsText.setText(loadingTips);
		ImageView closeIcon = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		closeIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				cancelled = true;
				dismissLoadingDialog();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				cancelled = true;
			}
		});
		loadingDialog.show();

	}

	/**
	 * Clearing the field matters because the submit guard treats a null field as no request in
	 * progress.
	 */
	void dismissLoadingDialog()
	{
		try
		{
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		catch (Exception ex)
		{
			DebugLog2.logDebug("CommentActivity", ex.getMessage());
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the worker thread's
	 * messages run on the UI thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message message)
		{
			if (!cancelled)
			{
				switch (message.what)
				{
					case 1:
					{
						dismissLoadingDialog();
					}
					break;
					// The reply is read as a JSON array whose first object holds a boolean
					// "Result". Both outcomes show a non-cancelable alert that differs only in its
					// message, and OK leads home either way.
					case 2:
					{
						dismissLoadingDialog();
						try
						{
							JSONArray jarr = new JSONArray(resultJson);
							JSONObject retObj = jarr.getJSONObject(0);
							boolean result = retObj.getBoolean("Result");
							AlertDialog.Builder dlg = null;
							if (result)
							{
								dlg = new AlertDialog.Builder(CommentActivity.this);
								dlg.setTitle(getString(R.string.tips));
								dlg.setMessage(getString(R.string.comment_success));
								dlg.setCancelable(false);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										CommentActivity.this.returnHome();
									}
								};
								dlg.setPositiveButton(R.string.ok, listener);
								dlg.show();
							}
							else
							{
								dlg = new AlertDialog.Builder(CommentActivity.this);
								dlg.setTitle(getString(R.string.tips));
								dlg.setMessage(getString(R.string.comment_successed));
								dlg.setCancelable(false);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										CommentActivity.this.returnHome();
									}
								};
								dlg.setPositiveButton(R.string.ok, listener);
								dlg.show();
							}
						}
						catch (Exception ex)
						{
						}
					}
					break;					
				}
			}
		}
	};

	/**
	 * Sends message 1 when the device is offline, when addComment returns null or when it throws.
	 * Otherwise it sends message 2. The return keeps the fallback send at the end from firing
	 * after a reply.
	 */
	private Runnable submitRunnable = new Runnable()
	{
		public void run()
		{
			UserMemberNet crossNet = UserMemberNet.getInstance();
			if (!NetworkUtil.isNetworkDisconnected(CommentActivity.this))
			{
				try
				{
					resultJson = crossNet.addComment(orderId, recommend+"", commentContent);
					if (resultJson == null)
					{
						handler.sendEmptyMessage(1);
					}
					else
					{
						handler.sendEmptyMessage(2);
					}
					return;
				}
				catch (Exception ex)
				{
				}
			}
			handler.sendEmptyMessage(1);
		}
	};
	
	public void onClick(View view)
	{
		int id = view.getId();
		switch (id)
		{
			// Each tap flips the flag and its image. Starting from 1, the first tap gives 0 with
			// the "no" image and the next tap gives 1 again.
			case R.id.comment_grade:
				if (recommend == 1)
				{
					recommend = 0;
					gradeImage.setImageResource(R.drawable.switch_tuijian_no);
				}
				else
				{
					recommend = 1;
					gradeImage.setImageResource(R.drawable.switch_tuijian_yes);
				}
				break;
			case R.id.comment_submit_btn:
				// A dialog that is still showing means a submit is in flight, so repeated taps do
				// not start a second thread.
				if (loadingDialog != null && loadingDialog.isShowing())
				{
					break;
				}
				commentContent = contentEdit.getText().toString().trim();
				// Text that is empty after trimming is replaced by the default comment string.
				if (commentContent.equals(""))
				{
					commentContent = getString(R.string.comment_default);
				}
				// Resetting the flag stops an earlier cancel from hiding this request's reply.
				cancelled = false;
				showLoadingDialog();
				Thread submitThread = new Thread(submitRunnable);
				submitThread.start();
				break;
		}
	}
	
	/**
	 * Opens the home screen with fixed search extras: an empty hotel name, the Beijing city
	 * string, and city and province ids "1". It then finishes this activity and asks AppManager to
	 * finish all registered activities.
	 */
	private void returnHome()
	{
		intent = new Intent(this, SolravikHomeActivity.class);
		Bundle extras = new Bundle();
		extras.putString("hotelName", "");
		extras.putString("cityName", this.getString(R.string.beijing));
		extras.putString("cityId", "1");
		extras.putString("provinceId", "1");
		intent.putExtras(extras);
		startActivity(intent);
		this.finish();
		AppManager.getInstance().finishAllActivities();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Android requires the window feature to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		DebugLog2.logDebug("CommentActivity", "onCreate");
		// Registering here lets returnHome's finishAllActivities close this screen too.
		AppManager.getInstance().addActivity(this);
		initViews();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reports the page resume to the statistics agent before calling App.openHomeActivity.
		StatisticsAgent.onPageResume(this);
		App.openHomeActivity(this);
	}
}
