/*
 * Lists the user's transaction history under date headers and loads it page by page whenever the
 * activity resumes with a valid session. Each fetched page either replaces or is appended to the
 * transaction search response held by the shared UserSession. The list adapter is rebuilt from
 * that accumulated response after every page. A full page triggers a request for the next one,
 * keyed by the last transaction's id, until a shorter page arrives. Tapping a transaction row, or
 * passing a transaction id as an intent extra, opens that transaction's detail screen.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.request.GetTransactionHistoryRequest;
import com.tordaria.ingosdk.android.http.json.response.TransactionSearchResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.view.CalendarTextView;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.HistoryUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HistoryActivity extends AbstractIngoActivity {
    
    /**
     * This value is both the requested page size and the test for whether more pages may follow,
     * because a page of exactly this many results may not be the last one.
     */
    private static final int PAGE_SIZE = 20;

    LinearLayout root;
    ImageView logo;
    ListView listView;
    
    /**
     * This holds the size of the most recently received page and is compared with PAGE_SIZE after
     * each response.
     */
    private int lastFetchSize = 0;

    @Override
    protected void gatherViews() {
        this.logo = (ImageView) findViewById(R.id.activity_history_logo);
        this.root = (LinearLayout) findViewById(R.id.activity_history_root);
        this.listView = (ListView) findViewById(R.id.activity_history_list);
    }
    
    @Override
    protected void applyBranding() {
        super.applyBranding();
        
        IngoBranding ingoBranding = IngoBranding.getInstance();
        
        try {
            // A drawable name with no resource gives identifier 0, so getDrawable throws
            // Resources.NotFoundException, which is logged and leaves the logo view unchanged.
            Drawable backgroundImage = getResources().getDrawable(getResources().getIdentifier(ingoBranding.getPartnerLogo(), "drawable",
                    getApplicationContext().getPackageName()));
            this.logo.setImageDrawable(backgroundImage);
        } catch(Resources.NotFoundException e) {
            logger.error("Could not find partner logo", e);
        }
        
        // The color shows only if the image lookup below fails, because a found image replaces it
        // through setBackgroundDrawable; that lookup catches any Exception.
        this.root.setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getContentBackgroundColor()));        
        try {
            Drawable backgroundImage = getResources().getDrawable(getResources().getIdentifier(ingoBranding.getContentBackgroundImage(), "drawable",
                    getApplicationContext().getPackageName()));
            this.root.setBackgroundDrawable(backgroundImage);
        } catch(Exception e) {
            logger.error("Could not find partner background", e);
        }
        
        // A non-empty SCREEN_TITLE_HISTORY_LIST override wins, then the AppPrefs screen title, and
        // if both are empty the activity_history_title string is used.
        String providedTitle = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_HISTORY_LIST");
        if(providedTitle == null || TextUtils.isEmpty(providedTitle)) {
            providedTitle = AppPrefs.getInstance().getScreenTitle(this);
        }
        
        setActionBarTitle(TextUtils.isEmpty(providedTitle) ? getString(R.string.activity_history_title) : providedTitle);
    }
    
    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history_2);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child returns result code 1337, this screen passes the same code to its own
        // caller and finishes, so the code moves one level further up.
        if(resultCode == 1337) {
            setResult(1337);
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Each return to the foreground restarts paging from the first page, and that first page
        // replaces the list stored in the session.
        if(isSessionValid()) {
            fetchTransactionHistory(null);
        }
    }
    
    private void fetchTransactionHistory(final String pagingTransactionReferenceNumber) {
        // The paging reference is null for the first page, and later calls pass the id of the last
        // transaction in the previous full page.
        final GetTransactionHistoryRequest request = new GetTransactionHistoryRequest();
        request.pagingTransactionReferenceNumber = pagingTransactionReferenceNumber;
        request.pageSize = PAGE_SIZE;
        executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
            @Override
            public void onSuccess(MobileStatusResponse response) {
                TransactionSearchResponse transactionSearchResponse = (TransactionSearchResponse) response;
                final UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
                lastFetchSize = transactionSearchResponse.searchResults.size();
                // The first page discards any list accumulated earlier, and later pages append to
                // it, which relies on the first page having already stored a response in the
                // session.
                if(pagingTransactionReferenceNumber == null) {
                    session.setTransactionSearchResponse(transactionSearchResponse);
                } else {
                    session.getTransactionSearchResponse().searchResults.addAll(transactionSearchResponse.searchResults);
                }
                
                // The adapter is built from the session's accumulated list, so each page adds to
                // those before it.
                listView.setAdapter(new HistoryAdapter(session.getTransactionSearchResponse()));
                // The count includes headers and only transactions with state 3 or 4, so the empty
                // message appears when no transaction has those states, even if the response had
                // results.
                if(listView.getAdapter().getCount() == 0) {
                    listView.setOnItemClickListener(null);
                    findViewById(R.id.activity_history_no_transactions).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.activity_history_no_transactions).setVisibility(View.INVISIBLE);
                    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Items mix date header strings with TransactionData, and only
                            // transaction rows open the detail screen, so a tap on a header does
                            // nothing.
                            Object clickedItem = listView.getAdapter().getItem(position);
                            if(clickedItem instanceof TransactionData) {
                                Intent txd = new Intent(HistoryActivity.this, HistoryTransactionDetailActivity.class);
                                txd.putExtra("com.tordaria.ingosdk.android.extra.transaction.data", (TransactionData)clickedItem);
                                // The detail screen is started for a result so that its result
                                // code reaches onActivityResult, which ignores the request code
                                // 32.
                                startActivityForResult(txd, 32);
                            }
                        }
                    });
                }

                // A transaction id in the launch intent opens its detail screen once, and the
                // extras are then cleared so later pages and resumes don't open it again. Only
                // results loaded so far are searched, and the extra is cleared even when no match
                // is found.
                if(getIntent().hasExtra("com.tordaria.ingosdk.android.extratransactionId")) {
                    showHistoryDetailsScreenForTransactionId(getIntent().getStringExtra("com.tordaria.ingosdk.android.extratransactionId"));
                    getIntent().replaceExtras(new Bundle());
                }

                // A full page may have more after it: the next page starts after its last transaction.
                if(lastFetchSize == PAGE_SIZE) {
                    // With 45 transactions, the first page returns 20 and asks for the page after
                    // the 20th id, the second brings the list to 40, and the third returns 5,
                    // which stops paging. With exactly 40 transactions, a third request returns 0
                    // and ends the chain.
                    fetchTransactionHistory(transactionSearchResponse.searchResults.get(PAGE_SIZE - 1).transactionId);
                }
            }
        }, request);
    }

    /**
     * Nothing opens when the id is not among the loaded results.
     */
    private void showHistoryDetailsScreenForTransactionId(String transactionId) {
        TransactionData transactionData = retrieveSearchResultForTransactionId(transactionId);
        if(transactionData != null) {
            Intent txd = new Intent(this, HistoryTransactionDetailActivity.class);
            txd.putExtra("com.tordaria.ingosdk.android.extra.transaction.data", transactionData);
            startIngoActivity(txd);
        }
    }

    private TransactionData retrieveSearchResultForTransactionId(String transactionId) {
        final UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
        // The accumulated session results are scanned in order, and the first transaction whose id
        // matches is returned, or null if none matches.
        for(TransactionData txd : session.getTransactionSearchResponse().searchResults) {
            if(txd.transactionId.equals(transactionId)) {
                return txd;
            }
        }
        return null;
    }
    
    /**
     * The search results are flattened into one list of date header strings and TransactionData
     * rows, and getView tells the two apart by type.
     */
    public class HistoryAdapter extends BaseAdapter {

        public TransactionSearchResponse transactionSearchResponse;
        List items;

        public HistoryAdapter(TransactionSearchResponse transactionSearchResponse) {
            super();
            this.transactionSearchResponse = transactionSearchResponse;
            this.items = new LinkedList();
            Calendar prevCalendar = null;
            
            for(TransactionData transactionData : transactionSearchResponse.searchResults) {
                // Transactions whose state is anything other than 3 or 4 get neither a row nor a
                // date header.
                if(transactionData.state == 3 || transactionData.state == 4) {
                    Date createdOn = DateUtils.dateFromISO8601DateString(transactionData.createdOn);
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.setTime(createdOn);

                    // add a date header whenever the year, month or day changes
                    if(prevCalendar == null) {
                        // first time
                        String dateString = HistoryUtils.getDateHeaderString(currentCalendar);
                        items.add(dateString);
                        prevCalendar = currentCalendar;

                    } else {
                        // verify different
                        if(currentCalendar.get(Calendar.YEAR) != prevCalendar.get(Calendar.YEAR) ||
                                currentCalendar.get(Calendar.MONTH) != prevCalendar.get(Calendar.MONTH) ||
                                currentCalendar.get(Calendar.DAY_OF_MONTH) != prevCalendar.get(Calendar.DAY_OF_MONTH)) {
                            String dateString = HistoryUtils.getDateHeaderString(currentCalendar);
                            items.add(dateString);
                            prevCalendar = currentCalendar;
                        }

                    }
                    // Each header is compared only with the previous included transaction, so days
                    // ordered A, A, B give [header A, t1, t2, header B, t3], while A, B, A would
                    // give header A twice.
                    items.add(transactionData);
                }

            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if(item instanceof String) {
                return getHeader(convertView, (String)item);
            } else {
                return getTransactionItem(convertView, (TransactionData)item);
            }
        }

        private View getHeader(View convertView, String item) {
            // The adapter reports a single view type, so the ListView may offer a recycled
            // transaction row here, and any convertView lacking the header text view is replaced
            // by a newly inflated section layout.
            if(convertView == null || convertView.findViewById(R.id.view_history_list_header) == null) {
                convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.history_item_section, null);
            }
            IngoTextView ingoTextView = (IngoTextView)convertView.findViewById(R.id.view_history_list_header);
            ingoTextView.setText(item);
            return convertView;
        }

        private View getTransactionItem(View convertView, TransactionData data) {
            // The same recycling check applies in reverse: a recycled header view lacks the
            // transaction header, so the transaction layout is inflated instead.
            if(convertView == null || convertView.findViewById(R.id.view_history_list_transaction_header) == null) {
                convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.history_item_transaction, null);
            }

            IngoTextView header = (IngoTextView)convertView.findViewById(R.id.view_history_list_transaction_header);
            HistoryUtils.setTransactionHeader(header, data);
            IngoTextView subHeader = (IngoTextView)convertView.findViewById(R.id.view_history_list_transaction_sub_header);
            HistoryUtils.setTransactionSubHeader(subHeader, data);
            IngoTextView amount = (IngoTextView)convertView.findViewById(R.id.view_history_list_transaction_amount);
            HistoryUtils.setTransactionAmount(amount, data);
            ImageView statusImage = (ImageView)convertView.findViewById(R.id.view_history_list_status_image);
            ProgressBar statusSpinner = (ProgressBar)convertView.findViewById(R.id.view_history_list_status_spinner);
            CalendarTextView statusCalendar = (CalendarTextView)convertView.findViewById(R.id.view_history_list_status_calendar);
            // State, processing status, load status, transaction type and the parsed expected load
            // date are passed with all three status views, so HistoryUtils sets the status display
            // from them.
            HistoryUtils.setImageViewDrawableBasedOnStateAndStatus(statusImage, statusSpinner, statusCalendar,
                    data.state, data.processingStatus, data.loadStatus, data.mobileTransactionTypeId,
                    DateUtils.dateFromISO8601DateString(data.expectedLoadDate));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }
    }
    
}
