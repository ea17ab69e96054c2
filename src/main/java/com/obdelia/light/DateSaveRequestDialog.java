/*
 * A titled dialog with an icon that lists label/value pairs in a two-column table, with an
 * optional bold info line above them. Callers queue rows with addRow and set the info text before
 * showing it. onCreate runs when the dialog is first shown: it inflates the layout and only then
 * moves the queued rows into the table, so rows added after that are never displayed.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class DateSaveRequestDialog extends Dialog {
    private TableLayout table;
    private TextView infoView;
    private String infoText = "";
    private Button closeButton;
    /**
     * Rows are built right away but held here, because the table view does not exist until
     * onCreate inflates the layout.
     */
    private ArrayList<TableRow> rows;
    private Context context;
    private String title = "";

    public DateSaveRequestDialog(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
        rows = new ArrayList<TableRow>();
    }

    public final void setInfoText(String infoMessage) {
        infoText = infoMessage;
    }

    public final void addRow(String rowHeader, String rowValue) {
        Resources resources = context.getResources();
        // Converts 2dp to pixels, rounded to the nearest pixel: density 1.5 gives 3.0 + 0.5 = 3.5,
        // truncated to 3 px.
        int padding = (int) ((resources.getDisplayMetrics().density * 2 + 0.5f));
        TextView headerView = new TextView(context);
        headerView.setText(rowHeader);
        headerView.setTypeface(null, Typeface.BOLD);
        headerView.setPadding(padding, 0, padding, 0);
        TextView valueView = new TextView(context);
        valueView.setText(rowValue);
        valueView.setPadding(padding, 0, padding, 0);
        TableRow tableRow = new TableRow(context);
        tableRow.addView(headerView);
        tableRow.addView(valueView);
        rows.add(tableRow);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.date_save_request);
        setTitle(title);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.ic_laucherstacjeb);
        table = (TableLayout) findViewById(R.id.saveRequest_table);
        infoView = (TextView) findViewById(R.id.saveRequestInfo);
        // An empty info text removes the view from its parent layout so it takes no space.
        // setInfoText must not be given null, since length() is called on it here.
        if (infoText.length() == 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.dateSaveRequestLayout);
            layout.removeView(infoView);
        } else {
            infoView.setTypeface(null, Typeface.BOLD);
            infoView.setText(infoText);
        }
        Iterator<TableRow> rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            table.addView(rowIterator.next());
        }
        closeButton = (Button) findViewById(R.id.saveRequestButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // cancel() fires any cancel listener and then dismisses the dialog.
                cancel();
            }
        });
    }
}
