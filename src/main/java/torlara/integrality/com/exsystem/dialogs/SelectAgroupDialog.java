/*
 * Offers a fixed list of Agroup ranges in a RecyclerView inside an untitled, transparent dialog.
 * onCreate builds seven AgroupInfo entries and hands them, with the dialog itself, to
 * AgroupListAdapter. It then binds the close control to cancel, and Back also cancels.
 */
package torlara.integrality.com.exsystem.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.adapters.AgroupListAdapter;
import torlara.integrality.com.exsystem.models.AgroupInfo;

import java.util.ArrayList;

public class SelectAgroupDialog extends Dialog{

    private Context mContext = null;

    private RecyclerView mRecyclerView;
    public SelectAgroupDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dialog_select_agroup);

        // Ids run 1 to 7 in display order. Each label is padded to seven characters, as in " 1 ~
        // 16" and "66 ~   ", where the last range has no upper bound.
        ArrayList<AgroupInfo> lstAgroups = new ArrayList<>();
        lstAgroups.add(new AgroupInfo(1, " 1 ~ 16"));
        lstAgroups.add(new AgroupInfo(2, "17 ~ 25"));
        lstAgroups.add(new AgroupInfo(3, "26 ~ 35"));
        lstAgroups.add(new AgroupInfo(4, "36 ~ 45"));
        lstAgroups.add(new AgroupInfo(5, "46 ~ 55"));
        lstAgroups.add(new AgroupInfo(6, "56 ~ 65"));
        lstAgroups.add(new AgroupInfo(7, "66 ~   "));

        // The adapter receives this dialog as well as the list, so it holds a reference to the
        // dialog that shows it.
        AgroupListAdapter adapter = new AgroupListAdapter(lstAgroups, mContext, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rvw_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);

        findViewById(R.id.lv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cancels regardless of the cancelable flag, the same as the close control.
        cancel();
    }
}
