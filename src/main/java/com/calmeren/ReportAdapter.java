/*
 * Binds each ScanPayTransaction of the given list to a report_row view, one row per entry, reading
 * the list directly for both the count and the row contents.
 */
package com.calmeren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeren.model.ScanPayTransaction;

import java.util.ArrayList;

/** The rows of a Scan Pay report: payee and UPI ID, amount, status and date. */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.RowHolder> {

    /**
     * Kept by reference, not copied, and not observed, so a change to this list shows only after a
     * notify call on the adapter.
     */
    private final ArrayList<ScanPayTransaction> transactions;
    private final Context context;

    public ReportAdapter(ArrayList<ScanPayTransaction> transactions, Context context) {
        this.transactions = transactions;
        this.context = context;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView payee, amount, status;

        RowHolder(View row) {
            super(row);
            payee = row.findViewById(R.id.txt_payee);
            amount = row.findViewById(R.id.txt_amount);
            status = row.findViewById(R.id.txt_status);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.report_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ScanPayTransaction transaction = transactions.get(position);
        // Name first, UPI ID in brackets: for example bn "Shop" and upi "shop@bank" give "Shop
        // (shop@bank)".
        holder.payee.setText(transaction.getBn() + " (" + transaction.getUpi() + ")");
        holder.amount.setText(transaction.getAmt());
        // Status, date and transaction id on one line, two spaces apart, with the id after a "#".
        holder.status.setText(transaction.getSt() + "  " + transaction.getTd() + "  #" + transaction.getTid());
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }
}
