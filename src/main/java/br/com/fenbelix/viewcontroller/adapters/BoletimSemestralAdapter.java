/*
 * Adapts the caller's list of semester bulletins to a list widget, reusing the same row layout as
 * the weekly bulletins. getView inflates a row only when the widget offers none to recycle, caches
 * its four TextViews in a ViewHolder tag, then writes the two formatted dates, the name and the
 * description. The adapter never copies or refreshes the list by itself: add and remove edit it
 * directly. Any exception while binding or refreshing becomes a short toast.
 */
package br.com.fenbelix.viewcontroller.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.util.Uteis;

import java.util.List;

public class BoletimSemestralAdapter extends BaseAdapter {

	private List<BoletimSemestral> listBoletim;
	private Context context;
	private LayoutInflater inflater;

	public BoletimSemestralAdapter(Context c,
			List<BoletimSemestral> listBoletim) {
		this.context = c;
		this.listBoletim = listBoletim;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
		} catch (Exception ex) {
			trace("Erro : " + ex.getMessage());
		}
	}

	@Override
	public int getCount() {

		return this.listBoletim.size();
	}

	public void remove(BoletimSemestral item) {
		this.listBoletim.remove(item);
	}

	public void add(BoletimSemestral item) {
		this.listBoletim.add(item);
	}

	@Override
	public Object getItem(int position) {

		return this.listBoletim.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * The suppression sits on this method because it is the only place that inflates, and it
	 * passes a null parent.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		ViewHolder holder;
		try {
			final BoletimSemestral boletim = (BoletimSemestral) getItem(position);
			if (view == null) {
				view = this.inflater.inflate(
						R.layout.item_boletim_semanal_linha, null);
				holder = new ViewHolder();
				holder.tvDataInicial = (TextView) view.findViewById(R.id.TvDataInicial);
				holder.tvDataFinal = (TextView) view.findViewById(R.id.TvDataFinal);
				holder.tvNome = (TextView) view.findViewById(R.id.tvBoletimNome);
				holder.tvDescricao = (TextView) view.findViewById(R.id.tvDescricao);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tvDataInicial.setText(Uteis.converterLongToDateString(boletim
					.getDataInicial()));
			holder.tvDataFinal.setText(Uteis.converterLongToDateString(boletim
					.getDataFinal()));

			holder.tvNome.setText(boletim.getNome());
			holder.tvDescricao.setText(boletim.getDescricao());
		} catch (Exception ex) {
			// Binding stops at the first failure; the toast shows the exception's message and
			// whatever view was built is still returned.
			trace("Erro : " + ex.getMessage());
		}

		return view;
	}

	static class ViewHolder {
		public TextView tvDataInicial;
		public TextView tvDataFinal;
		public TextView tvDescricao;
		public TextView tvNome;
	}
	
	public void toast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Every error report in this adapter ends here and goes straight to toast.
	 */
	private void trace(String message) {
		toast(message);
		
	}

}
