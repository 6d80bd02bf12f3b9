/*
 * Feeds ExamItem rows to a list and picks one of three layouts per item. Items whose group is in
 * tagNames render as tag rows that cannot be selected. Other items with a group show their text, a
 * value rounded to one decimal, and the group. Items with no group show only their text. Tapping
 * the value of an EDITABLE item opens an input dialog whose listener parses a number, writes it
 * into the item and refreshes the list.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.service.ExamItem;

import com.tianjiandao.android.R;

import java.util.List;

public class ExamItemAdapter extends BaseAdapter implements View.OnClickListener {
	List<ExamItem> items;
	List<String> tagNames;
	Context context;

	public ExamItemAdapter(List<ExamItem> items, List<String> tagNames, Context context) {
		this.items = items;
		this.tagNames = tagNames;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExamItem item = (ExamItem) getItem(position);
		if (item.getGroup() != null) {
			// real item
			if (tagNames.contains(item.getGroup())) {
				convertView = LayoutInflater.from(context).inflate(R.layout.addexam_list_item_tag, null);
				((TextView) convertView.findViewById(R.id.addexam_list_item_head)).setText(item.getType());
				((TextView) convertView.findViewById(R.id.addexam_list_item_zl)).setText(item.getGroup().replace(",",""));
				((TextView) convertView.findViewById(R.id.addexam_list_item_dl)).setText(item.getValue().replace(",", ""));
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.addexam_list_item, null);
				((TextView) convertView.findViewById(R.id.addexam_list_item_text)).setText(item
																																														.getText());
				TextView tv = (TextView) convertView.findViewById(R.id.mcliang);
				//mcliang 去除逗号后 根据小数点进行四舍五入
				String jingdu=item.getValue().replace(",", "");
				try{
					double parsed=Double.parseDouble(jingdu);
					jingdu=String.format("%.1f", parsed);
				}
				catch(NumberFormatException nfe){
					jingdu=item.getValue().replace(",", "");
				}
				
				if ("EDITABLE".equals(item.getType())) {
					tv.setText(String.format(context.getString(R.string.format_caibing_modify), jingdu));
					// onClick reads this position tag to find the item; non-editable rows get
					// their click listener cleared instead.
					tv.setTag(position);
					tv.setOnClickListener(this);
				} else {
					tv.setText(jingdu);
					tv.setOnClickListener(null);
				}
				tv = (TextView) convertView.findViewById(R.id.gfliang);
				tv.setText(item.getGroup().replace(",", ""));
			}
		} else {
			// No amounts yet: a plain row with the item's name.
			convertView = LayoutInflater.from(context).inflate(R.layout.addexam_list_item, null);
			((TextView) convertView.findViewById(R.id.addexam_list_item_text)).setText(item.getText());
		}

		return convertView;
	}

	/**
	 * Tag rows are disabled. A null group is passed to contains too, so such a row is disabled
	 * only if tagNames holds null.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (tagNames.contains(((ExamItem) getItem(position)).getGroup())) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public void onClick(View v) {
		// The dialog starts with the raw stored value, not the rounded text shown in the row.
		Integer position = ((Integer) v.getTag());
		ExamItem item = ((ExamItem) getItem(position));

		final EditText edit = new EditText(context);
		edit.setText(item.getValue());

		new AlertDialog.Builder(context)
			.setTitle(R.string.title_input_youcai_caibing).setIcon(android.R.drawable.ic_dialog_info)
			.setView(edit).setPositiveButton(R.string.button_ok, new ValueEditListener(position, edit))
			.setNegativeButton(R.string.soft_update_cancel, null).show();
	}

	class ValueEditListener implements DialogInterface.OnClickListener {
		int position;
		EditText input;

		ValueEditListener(int position, EditText input) {
			this.position = position;
			this.input = input;
		}

		/**
		 * A value that does not parse leaves the item unchanged and shows a toast. The AlertDialog
		 * button closes the dialog in either case.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String val = input.getEditableText().toString();

			// verify format
			try {
				double precise = Double.parseDouble(val);
				// update value
				((ExamItem) getItem(position)).setValue(precise);

				dialog.dismiss();

				notifyDataSetChanged();
			} catch (NumberFormatException nfe) {
				Toast.makeText(context, R.string.error_need_number, Toast.LENGTH_LONG).show();
			}

		}
	}
}
