/*
 * Lets the user choose a hotel search keyword or location, then either returns the keyword to the
 * calling screen or opens a hotel screen directly. A radio group of category tabs, plus an
 * optional history tab, fills one list with tags fetched from the web service, and typing fills a
 * second list with live suggestions. Every request goes through SearchTask, and the shared
 * currentUrl field decides which list handleResponse fills when a response arrives. History is one
 * "|"-delimited string kept through AppPrefs, and each handler that records a choice runs the same
 * duplicate check before prepending to it.
 */
package com.solravik.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelSearchActivity extends BaseActivity {

	private String logTag = "HotelSearchActivity";

	/**
	 * Raw AsyncTask whose parameters are { API path, value }, where the value is the tag type for
	 * the tag path or the typed text for the search path. The cast in doInBackground works because
	 * execute receives the caller's String[] itself as its varargs array.
	 */
	public class SearchTask extends AsyncTask {

		private String url;

		/**
		 * Runs on the background thread. The path is kept in url so the UI-thread callback can
		 * tell which list the result belongs to.
		 */
		protected LocationResult requestInBackground(String... keys) {
			url = keys[0];
			return buildRequest(keys);
		}

		/**
		 * Runs on the UI thread. The dialog is dismissed but the field is not cleared, so
		 * showProgress, which only acts while the field is null, shows a dialog for the first task
		 * only.
		 */
		protected void deliverResult(LocationResult result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			String jsonData = HotelSearchActivity.this.parseResult(result);

			// currentUrl is set to this task's own path just before rendering, so the response
			// goes to the list matching the request that produced it.
			HotelSearchActivity.this.currentUrl = url;
			HotelSearchActivity.this.handleResponse(jsonData);
		}

		@Override
		protected Object doInBackground(Object... keys) {
			return requestInBackground((String[]) keys);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((LocationResult) result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground.
			showProgress();
		}
	}

	/**
	 * Overlay holding the suggestion list. The text listeners show it while there is query text
	 * and hide it when the text is cleared.
	 */
	private LinearLayout searchBgLayout;

	/**
	 * Maps the API path to the parameter names its endpoint expects; a path matching neither sends
	 * an empty map. Example: { tagUrl, "3" } sends cityId=cityCode and type=3 to ApiConfig.baseUrl
	 * + "hotels.asmx/getTagJson", while { searchUrl, "ab" } sends city=cityCode and keys=ab.
	 */
	public LocationResult buildRequest(String[] params) {
		Map requestParams = new HashMap();

		if (params[0].equals(tagUrl)) {
			requestParams.put("cityId", cityCode);
			requestParams.put("type", params[1]);
		} else if (params[0].equals(searchUrl)) {
			requestParams.put("city", cityCode);
			requestParams.put("keys", params[1]);
		}

		return requestData(ApiConfig.baseUrl + params[0], requestParams);
	}

	/**
	 * Renders a response into the list that matches currentUrl. Each task sets currentUrl to its
	 * own path just before calling this, and it is read only when the result arrives.
	 */
	public void handleResponse(String jsonData) {
		try {
			// An empty payload leaves both lists as they were.
			if (!jsonData.equals("")) {
				// Tag results always replace the tag list's adapter, even when the array is empty.
				if (currentUrl.equals(tagUrl)) {
					JSONArray datas = new JSONArray(jsonData);
					historyAdapter = new HistoryTagAdapter(this, datas);
					tagListView.setAdapter(historyAdapter);
				} else if (currentUrl.equals(searchUrl)) {
					View noneView = findViewById(R.id.ind_none);
					JSONArray datas = new JSONArray(jsonData);

					// An empty search result shows the "none" view and
					// keeps the previous adapter.
					if (datas.length() > 0) {
						noneView.setVisibility(View.GONE);
						hotelAdapter = new HotelResultAdapter(this, datas);
						hotelListView.setAdapter(hotelAdapter);
					} else {
						noneView.setVisibility(View.VISIBLE);
					}
				}
				
			}
		} catch (Exception e) {
			// A payload that is not a JSON array ends up here, and both lists keep their current
			// contents.
			DebugLog2.logDebug(logTag + "_AfterData", e.toString());
		}
	}

	/**
	 * Created only by showProgress, on its first call, and dismissed by each finished SearchTask.
	 */
	public ProgressDialog progressDialog;

	private EditText keywordInput;
	private ImageView clearButton;
	private RadioGroup tagGroup;
	private ListView tagListView, hotelListView;
	
	private LayoutInflater inflater;

	private HistoryTagAdapter historyAdapter;
	private HotelResultAdapter hotelAdapter;
	/**
	 * Parallel to tagValues: the button built from label i carries value i as its tag and sends it
	 * as the request type. The first value is "", so the first tab requests with an empty type.
	 */
	private String[] tagLabels = new String[] { "热门位置", "景点", "商业圈", "行政区",
			"机场/火车站" };

	private String[] tagValues = new String[] { "", "2", "3", "4", "5" };

	/**
	 * Read from the CITY_CODE extra and sent with both request kinds. It stays "" if the extra is
	 * absent.
	 */
	private String cityCode = "";
	/**
	 * Only the exact value "no" hides the history tab; any other value allows it when history is
	 * non-empty.
	 */
	private String showHistoryFlag = "yes";
	/**
	 * Tag of the most recently checked tab. It stays "" until the user changes tabs and is written
	 * as "0" in saved location entries.
	 */
	private String selectedTagType = "";
	/**
	 * Built once in initViews from the stored history string. Re-selecting the history tab reuses
	 * it, so entries saved while this screen is open are not shown in it.
	 */
	private JSONArray historyArray;
	private TextView searchTextView;

	/**
	 * These filter values come from the launching intent and are copied unchanged into the extras
	 * sent to HotelListActivity.
	 */
	private int inquireType = 1;
	private String checkInCity = "";
	private String proCode = "";
	private String minPrice = "";
	private String maxPrice = "";
	private String hotelClass = "";
	private String currentAddress = "";
	private String keywords = "";
	private String fromPage = "";

	/**
	 * Selects which list handleResponse fills. It is written both before starting a task and again
	 * by the task when its result arrives.
	 */
	private String currentUrl = "";
	private String searchUrl = "hotels.asmx/searchHotelListJsont";
	private String tagUrl = "hotels.asmx/getTagJson";

	/**
	 * Builds a tab whose tag is the type value sent to the server, or "999999" for the history
	 * tab. The transparent button drawable hides the radio circle, so only the background drawable
	 * marks the checked state. Padding is given in pixels.
	 */
	private RadioButton createTagButton(String title, String tag,
			Boolean checked) {
		RadioButton tagButton = new RadioButton(this);
		tagButton.setBackground(getResources().getDrawable(R.drawable.xml_search_tags));
		tagButton.setText(title);
		tagButton.setTextColor(getResources().getColor(R.color.black_index_title));
		tagButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		tagButton.setButtonDrawable(android.R.color.transparent);
		tagButton.setPadding(30, 26, 10, 26);

		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tagButton.setTag(tag);

		tagButton.setChecked(checked);
		tagButton.setLayoutParams(layoutParams);

		return tagButton;
	}

	/**
	 * Used by the submit button in the area header. It hides the keyboard, records the typed text
	 * in history, and returns it to the caller.
	 */
	private void submitKeywords(View view) {
		String keywords = this.keywordInput.getText().toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// Setting the same text again still fires the TextWatcher added in initViews, which starts
		// a suggestion request for non-empty text.
		this.keywordInput.setText(keywords);

		// History is one string of entries, each followed by "|" and newest first. Plain entries
		// are just the keyword; location entries are "name%id%lng%lat%type". The keyword is
		// skipped if it already appears as a whole entry name, before a "|" or a "%", or as the
		// last entry without a trailing "|". For an empty keyword the third test always matches,
		// so "" is never stored.
		String prevKeywords = AppPrefs.getKeywords(this);
		if ((("|" + prevKeywords).indexOf("|" + keywords + "|") < 0)
				&& (("|" + prevKeywords).indexOf("|" + keywords + "%") < 0)
				&& (("|" + prevKeywords + "|").indexOf("|" + keywords + "|") < 0)) {
			prevKeywords = keywords + "|" + prevKeywords;
			AppPrefs.saveKeywords(this, prevKeywords);
		}

		Intent intent = new Intent();
		intent.putExtra("keywords", keywords);

		// Every path that returns a keyword uses result code 1000 with the "keywords" extra.
		setResult(1000, intent);

		finish();
	}

	/**
	 * Same history-and-return path as submitKeywords, but it also copies the keyword into the
	 * SearchView text and leaves the keyboard alone. The back handlers call it with "", which
	 * returns an empty keyword and, by the third test, stores nothing. Example: with history
	 * "a|b%1%2%3%4|" and keyword "b", "|a|b%1%2%3%4|" contains "|b%", so nothing is added.
	 */
	private void finishWithKeyword(String keywords) {
		this.keywordInput.setText(keywords);
		searchTextView.setText(keywords);

		String prevKeywords = AppPrefs.getKeywords(this);
		if ((("|" + prevKeywords).indexOf("|" + keywords + "|") < 0)
				&& (("|" + prevKeywords).indexOf("|" + keywords + "%") < 0)
				&& (("|" + prevKeywords + "|").indexOf("|" + keywords + "|") < 0)) {
			prevKeywords = keywords + "|" + prevKeywords;
			AppPrefs.saveKeywords(this, prevKeywords);
		}

		Intent intent = new Intent();
		intent.putExtra("keywords", keywords);

		setResult(1000, intent);

		finish();
	}

	/**
	 * The extras must be read before the header choice and the tabs are built, because the first
	 * tag request depends on cityCode. Every tab is added and checked before the
	 * OnCheckedChangeListener is attached, so those setChecked calls start no request, and the
	 * no-history case starts its request explicitly.
	 */
	private void initViews() {
		this.keywordInput = ((EditText) findViewById(R.id.etv_search_keywords));

		this.tagGroup = ((RadioGroup) findViewById(R.id.rdg_search_tags));
		this.tagListView = ((ListView) findViewById(R.id.lv_search_list));
		this.hotelListView = ((ListView) findViewById(R.id.lv_search_hotels));
		this.searchBgLayout = ((LinearLayout) findViewById(R.id.line_search_backbg));
		final View linSearch = findViewById(R.id.ind_head);

		ImageView imgBack = ((ImageView) linSearch
				.findViewById(R.id.img_head_back));
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the search text is empty, the result returns an empty keyword. Otherwise the
				// activity finishes without setting any result.
				String keywords = HotelSearchActivity.this.searchTextView
						.getText().toString();

				if (keywords.equals("")) {
					HotelSearchActivity.this.finishWithKeyword("");
				} else {
					HotelSearchActivity.this.finish();
				}

			}
		});

		SearchView searchView = (SearchView) linSearch
				.findViewById(R.id.sv_head);
		searchView.setSubmitButtonEnabled(true);

		// Looks up the SearchView's internal text field by its framework id name. The lookup can
		// yield null, which is why each styling step is guarded.
		this.searchTextView = ((TextView) searchView
				.findViewById(searchView
						.getContext()
						.getResources()
						.getIdentifier(
								"android:id/search_src_text", null, null)));
		if (this.searchTextView != null) {
			this.searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			this.searchTextView.setTextColor(getResources().getColor(
					R.color.black_index_title));
			this.searchTextView.setHintTextColor(getResources().getColor(
					R.color.gray_background));

			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
			lps.gravity = Gravity.CENTER_VERTICAL;

			this.searchTextView.setLayoutParams(lps);
		}

		View searchPlate = searchView.findViewById(searchView
				.getContext()
				.getResources()
				.getIdentifier(
						"android:id/search_plate", null, null));
		if (searchPlate != null) {
			// Color 0 is fully transparent, which removes the background of the search plate; the
			// same is done for the submit area below.
			searchPlate.setBackgroundColor(0);
		}

		View submitArea = searchView.findViewById(searchView
				.getContext()
				.getResources()
				.getIdentifier(
						"android:id/submit_area", null, null));
		if (submitArea != null) {
			submitArea.setBackgroundColor(0);
		}

		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextChange(String newText) {
						// Each non-empty change starts its own SearchTask. Nothing cancels earlier
						// tasks, so suggestions are rendered in the order their responses arrive.
						if (newText.length() > 0) {

							currentUrl = searchUrl;
							new HotelSearchActivity.SearchTask().execute(new String[]{searchUrl, newText});

							searchBgLayout.setVisibility(View.VISIBLE);
						} else {
							searchBgLayout.setVisibility(View.GONE);
						}

						return true;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						logInfo(logTag, "search2");
						// Submitting from the SearchView returns the query through the same
						// history-and-finish path used for an empty back press.
						finishWithKeyword(query);
						return true;
					}
				});

		// getExtras returns null when the intent carries no extras. The resulting exception is
		// swallowed by the empty catch, and every field keeps its default.
		Bundle bundle = getIntent().getExtras();

		try {
			if (bundle.containsKey("CITY_CODE")) {
				this.cityCode = bundle.getString("CITY_CODE");
			}

			if (bundle.containsKey("showHistory")) {
				this.showHistoryFlag = bundle.getString("showHistory");
			}

			if (bundle.containsKey("from")) {
				this.fromPage = bundle.getString("from");
			}

			if (bundle.containsKey("keywords")) {
				this.keywords = bundle.getString("keywords");

				// The TextWatcher on keywordInput is attached further down, so this prefill does
				// not start a suggestion request through it.
				if (!this.keywords.equals("")) {
					this.keywordInput.setText(this.keywords);
					this.keywordInput.setSelection(this.keywords.length());
					this.searchTextView.setText(this.keywords);
				}
			}

			if (bundle.containsKey("check_in_city")) {
				this.checkInCity = bundle.getString("check_in_city");
			}

			if (bundle.containsKey("PRO_CODE")) {
				this.proCode = bundle.getString("PRO_CODE");
			}

			if (bundle.containsKey("inquire_type")) {
				// An int extra, unlike the others; it stays 1 if absent.
				this.inquireType = bundle.getInt("inquire_type");
			}

			if (bundle.containsKey("minprice")) {
				this.minPrice = bundle.getString("minprice");
			}

			if (bundle.containsKey("maxprice")) {
				this.maxPrice = bundle.getString("maxprice");
			}

			if (bundle.containsKey("hotelclass")) {
				this.hotelClass = bundle.getString("hotelclass");
			}

			if (bundle.containsKey("dangqiandizhi")) {
				this.currentAddress = bundle.getString("dangqiandizhi");
			}

		} catch (Exception localException2) {
		}

		DebugLog2.logDebug(this.logTag + "_init", "1");

		LinearLayout linHead2 = (LinearLayout) findViewById(R.id.line_search_head);
		LinearLayout linHead3 = (LinearLayout) findViewById(R.id.line_search_area_head);

		ImageView imgBack2 = (ImageView) findViewById(R.id.img_back);
		imgBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HotelSearchActivity.this.finish();
			}
		});

		// "area" shows the area header and hides the regular search header. Any other value hides
		// only the area header.
		if (this.fromPage.equals("area")) {
			linHead3.setVisibility(View.VISIBLE);
			linHead2.setVisibility(View.GONE);
		} else {
			linHead3.setVisibility(View.GONE);
		}

		DebugLog2.logDebug(this.logTag + "_init", "1.1");
		DebugLog2.logDebug(this.logTag + "_init_cityid", this.cityCode);
		DebugLog2.logDebug(this.logTag + "_from", "1.2" + this.fromPage);
		DebugLog2.logDebug(this.logTag + "_showh", "1.3" + this.showHistoryFlag);
		DebugLog2.logDebug(this.logTag + "_init", "2");

		this.clearButton = ((ImageView) findViewById(R.id.img_keywords_clear));
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Emptying the input fires the TextWatcher, which hides the suggestion overlay.
				HotelSearchActivity.this.keywordInput.setText("");
				v.setVisibility(View.GONE);
			}
		});

		this.keywordInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				DebugLog2.logDebug(HotelSearchActivity.this.logTag, "changed:start"
						+ start + ",before:" + before + ",count:" + count);

				// start and count are both 0 when text is removed from the very beginning, for
				// example when everything is cleared. Deleting the last character of "abc" gives
				// start 2 and count 0, which takes the else branch and searches for "ab".
				if ((count <= 0) && (start <= 0)) {
					HotelSearchActivity.this.searchBgLayout.setVisibility(View.GONE);
				} else {

					currentUrl = searchUrl;
					new HotelSearchActivity.SearchTask()
							.execute(new String[] { searchUrl, s.toString()});
					searchBgLayout.setVisibility(View.VISIBLE);
				}

				if (s.length() > 0) {
					HotelSearchActivity.this.clearButton.setVisibility(View.VISIBLE);
				} else {
					HotelSearchActivity.this.clearButton.setVisibility(View.GONE);
				}
			}
		});
		this.keywordInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				DebugLog2.logDebug(HotelSearchActivity.this.logTag, "keyCode:"
						+ keyCode + ",action:" + event.getAction());

				// Only ACTION_DOWN submits, so the matching key-up does not run this a second
				// time. Returning true consumes the key.
				if ((KeyEvent.KEYCODE_ENTER == keyCode)

				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String keywords = HotelSearchActivity.this.keywordInput
							.getText().toString();

					InputMethodManager imm = (InputMethodManager) HotelSearchActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					HotelSearchActivity.this.keywordInput.setText(keywords);

					String prevKeywords = AppPrefs
							.getKeywords(HotelSearchActivity.this);
					// The same duplicate test as submitKeywords in negated form: the empty branch
					// means the keyword is already stored.
					if ((("|" + prevKeywords).indexOf("|" + keywords + "|") >= 0)
							|| (("|" + prevKeywords).indexOf("|" + keywords + "%") >= 0)
							|| (("|" + prevKeywords + "|").indexOf("|" + keywords + "|") >= 0)) {
					} else {
						prevKeywords = keywords + "|" + prevKeywords;
						AppPrefs.saveKeywords(HotelSearchActivity.this,
								prevKeywords);
					}

					Intent intent = new Intent();
					intent.putExtra("keywords", keywords);
					HotelSearchActivity.this.setResult(1000, intent);

					HotelSearchActivity.this.finish();
					return true;
				}

				return false;
			}
		});

		String historyKeywords = AppPrefs.getKeywords(this);
		Boolean showHistory = Boolean.valueOf(false);

		// The history tab exists only when something is stored and the caller has not passed "no".
		if ((!historyKeywords.equals(""))
				&& (!this.showHistoryFlag.equals("no"))) {
			showHistory = Boolean.valueOf(true);
			// Added before the category tabs so it comes first. Its "999999" tag is the value the
			// checked-change listener treats as history.
			RadioButton tagButton = createTagButton("历史记录 ", "999999",
					Boolean.valueOf(false));
			this.tagGroup.addView(tagButton);

			tagButton.setChecked(true);
			try {
				DebugLog2.logDebug(this.logTag + "_history:", historyKeywords);

				// The appended label becomes the last element after splitting, giving a row that
				// clears history when clicked. Example: "a|b%1%2%3%4|" plus the label splits into
				// "a", "b%1%2%3%4" and the label.
				historyKeywords = historyKeywords + "删除历史记录";
				String[] historys = historyKeywords.split("\\|");
				this.historyArray = new JSONArray();

				for (int h = 0; h < historys.length; h++) {
					JSONObject item = new JSONObject();
					String rowHistory = historys[h];

					// A "%" in any position but the first marks a location entry when the row
					// holds all five fields. A row with fewer fields is shown as a plain keyword.
					String[] historyFields = rowHistory.split("\\%");
					if ((rowHistory.indexOf("%") > 0) && (historyFields.length >= 5)) {
						item.put("TagName", historyFields[0]);
						item.put("TagID", historyFields[1]);
						item.put("Lng", historyFields[2]);
						item.put("Lat", historyFields[3]);
						item.put("Type", historyFields[4]);
					} else {
						item.put("TagName", rowHistory);
						item.put("TagID", "");
						item.put("Lng", "");
						item.put("Lat", "");
						item.put("Type", "");
					}

					this.historyArray.put(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception localException) {
			}

			this.historyAdapter = new HistoryTagAdapter(this, this.historyArray);

			this.tagListView.setAdapter(this.historyAdapter);
		}

		// The first category tab is checked and its tags requested only when there is no history
		// tab. Otherwise the history list stays shown until the user picks another tab.
		for (int i = 0; i < this.tagLabels.length; i++) {
			RadioButton tagButton = createTagButton(this.tagLabels[i] + " ",
					this.tagValues[i], Boolean.valueOf(false));
			this.tagGroup.addView(tagButton);
			if ((i == 0) && (!showHistory.booleanValue())) {
				tagButton.setChecked(true);
				currentUrl = tagUrl;
				new HotelSearchActivity.SearchTask().execute(new String[] { tagUrl,  ""});
			}
		}

		// Every tab change updates selectedTagType. The history tab redisplays historyArray
		// locally, and any other tab requests tags using its own value as the type.
		this.tagGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						RadioButton radioButton = (RadioButton) HotelSearchActivity.this
								.findViewById(checkedId);
						DebugLog2.logDebug(HotelSearchActivity.this.logTag
								+ "-checkId", checkedId + ",tag:"
								+ radioButton.getTag() + ","
								+ radioButton.getText());

						String tag = radioButton.getTag().toString();
						HotelSearchActivity.this.selectedTagType = tag;

						if (tag.equals("999999")) {
							HotelSearchActivity.this.historyAdapter = new HotelSearchActivity.HistoryTagAdapter(
									HotelSearchActivity.this,
									HotelSearchActivity.this.historyArray);
							HotelSearchActivity.this.tagListView
									.setAdapter(HotelSearchActivity.this.historyAdapter);
						} else {

							currentUrl = tagUrl;
							new HotelSearchActivity.SearchTask()
									.execute(new String[] { tagUrl, tag });

						}
					}
				});

		// These two buttons belong to the area header. Back finishes without setting a result, and
		// submit returns the typed text.
		ImageButton btnListSearch = (ImageButton) findViewById(R.id.btn_search_back);
		btnListSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HotelSearchActivity.this.finish();
			}
		});
		Button btnListSubmit = (Button) findViewById(R.id.btn_search_submit);
		btnListSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HotelSearchActivity.this.submitKeywords(v);
			}
		});
	}

	/**
	 * Does nothing while progressDialog is non-null, so at most one dialog is ever created.
	 */
	public void showProgress() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setMessage(getString(R.string.loading));
			this.progressDialog.show();
		}
	}

	/**
	 * Mirrors the header back icon. An empty search returns an empty keyword, and a non-empty one
	 * uses default back handling with no result set.
	 */
	public void onBackPressed() {
		String keywords = this.searchTextView.getText().toString();

		if (keywords.equals("")) {
			finishWithKeyword("");
		} else {
			super.onBackPressed();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, and initViews needs the
		// layout in place for its view lookups.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_search);

		DebugLog2.logDebug(this.logTag, "onCreate");

		AppManager.getInstance().addActivity(this);

		initViews();
	}

	public void onPause() {
		super.onPause();

		// Pairs with the onResume call below so the analytics agent sees each pause and resume of
		// this screen.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();

		com.umeng.analytics.MobclickAgent.onResume(this);

		DebugLog2.logDebug(this.logTag + "_onResume", "1");
	}
	
	/**
	 * Renders search suggestions. Each JSON item needs the keys hname, Datatype, hid, lng and lat;
	 * a missing key makes getString throw, which is caught, and the row view is returned without
	 * new data. Whichever adapter is built first creates the shared inflater.
	 */
	class HotelResultAdapter extends BaseAdapter {

		private JSONArray items = null;
		private Context context;

		public HotelResultAdapter(Context paramContext, JSONArray paramJSONArray) {
			if (HotelSearchActivity.this.inflater == null) {
				HotelSearchActivity.this.inflater = LayoutInflater.from(paramContext);
			}
			
			this.items = paramJSONArray;
			this.context = paramContext;
		}

		public int getCount() {
			if (this.items == null)
				return 0;

			return this.items.length();
		}

		public Object getItem(int paramInt) {
			try {
				return this.items.get(paramInt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		public View getView( final int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			HotelSearchActivity.ViewHolder viewHolder = null;

			// A recycled row is reused only when it carries a ViewHolder; otherwise a new row is
			// inflated and tagged.
			if ((paramView == null) || (paramView.getTag() == null)) {
				viewHolder = new ViewHolder();
				paramView = HotelSearchActivity.this.inflater.inflate(R.layout.search_tag_item, null);
				viewHolder.nameView = ((TextView) paramView
						.findViewById(R.id.tv_search_name));
				viewHolder.rowLayout = ((LinearLayout) paramView
						.findViewById(R.id.line_search_name));
				viewHolder.hotelIcon = ((ImageView) paramView
						.findViewById(R.id.img_type_hotel));
				viewHolder.tagIcon = ((ImageView) paramView
						.findViewById(R.id.img_type_tag));
				viewHolder.goIcon = ((ImageView) paramView
						.findViewById(R.id.img_search_go));
				
				paramView.setTag(viewHolder);
			} else {
				viewHolder = (HotelSearchActivity.ViewHolder) paramView.getTag();
			}

			try {
				// The item is turned into a string and parsed again, which gives getString a
				// JSONObject whatever form get returns.
				JSONObject item = new JSONObject(this.items.get(paramInt)
						.toString());
				String tagName = item.getString("hname");
				String tagType = item.getString("Datatype");
				String tagID = item.getString("hid");
				String tagLng = item.getString("lng");
				String tagLat = item.getString("lat");

				// Datatype "tag" shows only the tag icon. Any other value shows the hotel icon and
				// the arrow.
				if (tagType.equals("tag")) {
					viewHolder.hotelIcon.setVisibility(View.GONE);
					viewHolder.tagIcon.setVisibility(View.VISIBLE);
					viewHolder.goIcon.setVisibility(View.GONE);
				} else {
					viewHolder.hotelIcon.setVisibility(View.VISIBLE);
					viewHolder.tagIcon.setVisibility(View.GONE);
					viewHolder.goIcon.setVisibility(View.VISIBLE);
				}

				viewHolder.nameView.setText(tagName);
				// The fields are stored on the row view so the click handler reads the values
				// currently bound to it, since recycling rebinds rows to other items.
				viewHolder.nameView.setTag(R.id.tag_f, tagName);
				viewHolder.nameView.setTag(R.id.tag_ff, tagType);
				viewHolder.nameView.setTag(R.id.tag_fff, tagID);
				viewHolder.nameView.setTag(R.id.tag_ffff, tagLng);
				viewHolder.nameView.setTag(R.id.tag_fffff, tagLat);

				viewHolder.nameView
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View paramView) {
								// The clicked name is stored in history as a plain entry. A
								// "hotel" row opens hotel details with its id, and any other row
								// opens the hotel list with the screen's filters and the row's
								// coordinates. No result is set before finishing.
								String tagName = paramView.getTag(R.id.tag_f).toString().trim();
								
								// 保存搜索记录
								String prevKeywords = AppPrefs.getKeywords(HotelSearchActivity.this);
								if ((("|" + prevKeywords).indexOf("|" + tagName + "|") >= 0) || (("|" + prevKeywords).indexOf("|" + tagName + "%") >= 0) || (("|" + prevKeywords + "|").indexOf("|" + tagName + "|") >= 0)) {
								} else {
									prevKeywords = tagName + "|" + prevKeywords;
									
									AppPrefs.saveKeywords(HotelSearchActivity.this, prevKeywords);
								}
								
								String tagType = paramView.getTag(R.id.tag_ff).toString().trim();
								String tagID = paramView.getTag(R.id.tag_fff).toString().trim();
								String tagLng = paramView.getTag(R.id.tag_ffff).toString().trim();
								String tagLat = paramView.getTag(R.id.tag_fffff).toString().trim();
								
								if (tagType.equals("hotel")) {
									Intent intent = new Intent(HotelSearchActivity.this, HotelDetailsRoomsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("hotelid", tagID);

									intent.putExtras(bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(intent);
								} else {
									
									Intent intent = new Intent(HotelSearchActivity.this, HotelListActivity.class);

									Bundle bundle = new Bundle();
									bundle.putString("check_in_city",
											HotelSearchActivity.this.checkInCity);
									bundle.putString("key_words", "");
									bundle.putString("CITY_CODE",
											HotelSearchActivity.this.cityCode);
									bundle.putString("PRO_CODE",
											HotelSearchActivity.this.proCode);
									bundle.putInt("inquire_type",
											HotelSearchActivity.this.inquireType);
									bundle.putString("minprice",
											HotelSearchActivity.this.minPrice);
									bundle.putString("maxprice",
											HotelSearchActivity.this.maxPrice);
									bundle.putString("hotelclass",
											HotelSearchActivity.this.hotelClass);
									bundle.putString("dangqiandizhi",
											HotelSearchActivity.this.currentAddress);
									bundle.putString("lng", tagLng);
									bundle.putString("lat", tagLat);
									
									// tagid and tagname are sent only for "tag" rows; areawords is
									// always the row name.
									if (tagType.equals("tag")) {
										bundle.putString("tagid", tagID);
										bundle.putString("tagname", tagName);
									}
									
									bundle.putString("areawords", tagName);

									intent.putExtras(bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									HotelSearchActivity.this.startActivity(intent);
								}

								HotelSearchActivity.this.finish();
							}
						});
			} catch (JSONException e) {
				DebugLog2.logDebug(HotelSearchActivity.this.logTag, e.toString());
			} catch (OutOfMemoryError e) {
				DebugLog2.logDebug(HotelSearchActivity.this.logTag, e.toString());
			}
			return paramView;
		}
	}
	
	/**
	 * The hotel adapter fills all five views. The history adapter's layout is only asked for
	 * nameView and rowLayout.
	 */
	class ViewHolder {
		TextView nameView;
		LinearLayout rowLayout;
		ImageView hotelIcon;
		ImageView tagIcon;
		ImageView goIcon;
	}
	
	/**
	 * Renders both the parsed history rows and the tag rows from the server, so server tags must
	 * carry TagName, TagID, Lng and Lat. Type is optional.
	 */
	class HistoryTagAdapter extends BaseAdapter {

		private JSONArray items = null;
		private Context context;

		public HistoryTagAdapter(Context paramContext, JSONArray paramJSONArray) {
			if (HotelSearchActivity.this.inflater == null) {
				HotelSearchActivity.this.inflater = LayoutInflater.from(paramContext);
			}
			
			this.items = paramJSONArray;
			this.context = paramContext;
		}

		public int getCount() {
			if (this.items == null)
				return 0;

			return this.items.length();
		}

		public Object getItem(int paramInt) {
			try {
				return this.items.get(paramInt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		public View getView( final int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			HotelSearchActivity.ViewHolder viewHolder = null;

			if ((paramView == null) || (paramView.getTag() == null)) {
				viewHolder = new ViewHolder();
				paramView = HotelSearchActivity.this.inflater.inflate(R.layout.search_list_item, null);
				viewHolder.nameView = ((TextView) paramView
						.findViewById(R.id.tv_search_name));
				viewHolder.rowLayout = ((LinearLayout) paramView
						.findViewById(R.id.line_search_name));
				paramView.setTag(viewHolder);
			} else {
				viewHolder = (HotelSearchActivity.ViewHolder) paramView.getTag();
			}

			try {
				JSONObject item = new JSONObject(this.items.get(paramInt)
						.toString());
				String tagName = item.getString("TagName");
				String tagID = item.getString("TagID");
				String tagLng = item.getString("Lng");
				String tagLat = item.getString("Lat");
				String tagType = "";

				// History rows always have Type; server tag rows may lack it, and then "" is used.
				if (item.has("Type")) {
					tagType = item.getString("Type");
				}

				viewHolder.nameView.setText(tagName);
				viewHolder.nameView.setTag(R.id.tag_f, tagName);
				viewHolder.nameView.setTag(R.id.tag_ff, tagID);
				viewHolder.nameView.setTag(R.id.tag_fff, tagLng);
				viewHolder.nameView.setTag(R.id.tag_ffff, tagLat);
				viewHolder.nameView.setTag(R.id.tag_fffff, tagType);

				// The clear-history label row is shown in gray so it stands apart from the
				// entries.
				if (tagName.equals("删除历史记录")) {
					viewHolder.nameView.setTextColor(HotelSearchActivity.this
							.getResources().getColor(R.color.gray_background));
				} else {
					viewHolder.nameView.setTextColor(HotelSearchActivity.this
							.getResources().getColor(
									R.color.black_index_title));
				}

				viewHolder.nameView
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View paramView) {
								String tagName = paramView.getTag(R.id.tag_f)
										.toString().trim();

								// Clearing saves an empty history and returns the current input
								// text as the keyword. The on-screen list is not refreshed,
								// because the activity finishes right after.
								if (tagName.equals("删除历史记录")) {
									AppPrefs.saveKeywords(HotelSearchActivity.this,
											"");

									Intent intent = new Intent();
									intent.putExtra("keywords",
											HotelSearchActivity.this.keywordInput
													.getText().toString());
									HotelSearchActivity.this.setResult(1000, intent);
								} else {
									String tagID = paramView.getTag(R.id.tag_ff)
											.toString().trim();

									// An empty TagID marks a plain keyword row, which is how
									// history rows without a location are built. Such a row is
									// returned as the keyword instead of opening the list.
									if (tagID.equals("")) {
										
										String prevKeywords = AppPrefs.getKeywords(HotelSearchActivity.this);
										DebugLog2.logDebug(HotelSearchActivity.this.logTag + "_have1", "0");
										DebugLog2.logDebug(HotelSearchActivity.this.logTag + "_have",
												tagName + "," + prevKeywords.indexOf(tagName + "|"));
										if ((("|" + prevKeywords).indexOf("|" + tagName + "|") >= 0) || (("|" + prevKeywords).indexOf("|" + tagName + "%") >= 0) || (("|" + prevKeywords + "|").indexOf("|" + tagName + "|") >= 0)) {
										} else {
											prevKeywords = tagName + "|" + prevKeywords;
											
											AppPrefs.saveKeywords(HotelSearchActivity.this, prevKeywords);
										}
										
										Intent intent = new Intent();
										intent.putExtra("keywords", tagName);

										HotelSearchActivity.this.setResult(1000,
												intent);
									} else {
										String tagLng = paramView.getTag(
												R.id.tag_fff).toString()
												.trim();
										String tagLat = paramView.getTag(
												R.id.tag_ffff).toString()
												.trim();
										String tagType = paramView.getTag(
												R.id.tag_fffff).toString()
												.trim();
										
										String prevKeywords = AppPrefs
												.getKeywords(HotelSearchActivity.this);

										// Location entry format from the history comment. Example:
										// name "X", id "12", lng "1.5", lat "2.5" with no tab
										// change yields "X%12%1.5%2.5%0".
										String historyEntry = tagName + "%"
												+ tagID + "%" + tagLng + "%"
												+ tagLat + "%"
												+ (HotelSearchActivity.this.selectedTagType.equals("") ? "0"
														: HotelSearchActivity.this.selectedTagType);

										// The entry is skipped if its name is already stored as an
										// entry, plain or location, so an older plain entry with
										// the same name blocks the location entry.
										if ((("|" + prevKeywords).indexOf("|" + historyEntry
												+ "|") >= 0)
												|| (("|" + prevKeywords)
														.indexOf("|" + tagName
																+ "|") >= 0)
												|| (("|" + prevKeywords)
														.indexOf("|" + tagName + "%") >= 0)) {
										} else {
											prevKeywords = historyEntry + "|"
													+ prevKeywords;
											AppPrefs.saveKeywords(HotelSearchActivity.this, prevKeywords);
										}

										Intent intent = new Intent(HotelSearchActivity.this, HotelListActivity.class);

										Bundle bundle = new Bundle();
										bundle.putString("check_in_city", HotelSearchActivity.this.checkInCity);
										bundle.putString("key_words","");
										bundle.putString("CITY_CODE", HotelSearchActivity.this.cityCode);
										bundle.putString("PRO_CODE", HotelSearchActivity.this.proCode);
										bundle.putInt("inquire_type", HotelSearchActivity.this.inquireType);
										bundle.putString("minprice", HotelSearchActivity.this.minPrice);
										bundle.putString("maxprice", HotelSearchActivity.this.maxPrice);
										bundle.putString("hotelclass", HotelSearchActivity.this.hotelClass);
										bundle.putString("dangqiandizhi", HotelSearchActivity.this.currentAddress);
										bundle.putString("lng", tagLng);
										bundle.putString("lat", tagLat);
										bundle.putString("tagid", tagID);
										bundle.putString("tagname", tagName);
										bundle.putString("areawords", tagName);
										// areaid_search is added when either the current tab or
										// the row's own stored type is "4", so a history row keeps
										// this behavior even when opened from the history tab.
										if (HotelSearchActivity.this.selectedTagType
												.equals("4")
												|| tagType.equals("4")) {
											bundle.putString("areaid_search", tagID);
										}
										intent.putExtras(bundle);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

										HotelSearchActivity.this
												.startActivity(intent);
									}
								}

								// Every click, whichever branch it takes, closes this screen.
								HotelSearchActivity.this.finish();
							}
						});
			} catch (JSONException e) {
				DebugLog2.logDebug(HotelSearchActivity.this.logTag, e.toString());
			} catch (OutOfMemoryError e) {
				DebugLog2.logDebug(HotelSearchActivity.this.logTag, e.toString());
			}
			return paramView;
		}
	}
}
