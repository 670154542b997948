/*
 * Popup list of Dictionaries entries whose source is chosen by a type code: 0 for the validity
 * list, 1 for the grade filter and 2 for the location filter. Each list is read as JSON through
 * its DAO and parsed with Gson. The constructor configures the window, builds the list view and
 * adapter, then loads the items into the adapter. Tapping a row reports that entry to the
 * OnItemSelectListener and closes the popup.
 */
package com.beldatec.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.R;
import com.beldatec.android.data.dao.GradeFilterDao;
import com.beldatec.android.data.dao.LocationFilterDao;
import com.beldatec.android.data.dao.ValidityDao;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.adapter.DictionaryAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindow extends PopupWindow {

    private Context context;
    private OnItemSelectListener listener;
    private ListView listView;
    private List<Dictionaries> items;
    private DictionaryAdapter adapter;

    public FilterPopupWindow(Context context, int type, OnItemSelectListener listener) {
        super(context);

        this.listener = listener;
        this.context = context;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable, together with outside touch and focus, lets a tap
        // outside the popup or the back key close it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);

        // initView must run first, because loadItems writes to the adapter it creates.
        initView();

        loadItems(type);
    }

    private void loadItems(int type) {
        // The list starts empty, so a type other than 0, 1 or 2 gives the adapter an empty list.
        items = new ArrayList<>();

        try {
            if (type == 0) {
                ValidityDao dao = new ValidityDao("");
                String json = dao.readFile("Validity");

                items = new Gson().fromJson(json, new TypeToken<List<Dictionaries>>(){}.getType());

                // An "all" entry with an empty dictValue is put at index 0, so a parsed validity
                // list offers it first.
                Dictionaries dictionaries = new Dictionaries();
                dictionaries.dictName = "全部时间";
                dictionaries.dictValue = "";

                items.add(0, dictionaries);
            } else if (type == 1) {
                GradeFilterDao dao = new GradeFilterDao("");
                String json = dao.readFile("gradeFilter");

                items = new Gson().fromJson(json, new TypeToken<List<Dictionaries>>(){}.getType());
            } else if (type == 2) {
                LocationFilterDao dao = new LocationFilterDao("");
                String json = dao.readFile("locationFilter");

                items = new Gson().fromJson(json, new TypeToken<List<Dictionaries>>(){}.getType());
            }

            adapter.setDictionaries(items);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        listView = (ListView) root.findViewById(R.id.lv);
        adapter = new DictionaryAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The entry comes from the row view's tag under R.id.tag_second, not from the
                    // position, so the adapter must store it there.
                    listener.onItemSelected((Dictionaries) view.getTag(R.id.tag_second));
                }

                dismiss();
            }
        });


        setContentView(root);
    }

    public interface OnItemSelectListener {
        void onItemSelected(Dictionaries item);
    }
}
