/*
 * Supplies the rows of a list widget from the caller's list of weekly bulletins, each row showing
 * formatted start and end dates, a name and a description. getCount, getItem and getView all index
 * that one list, so positions passed in must lie between 0 and its size minus one. Inflated rows
 * carry a ViewHolder as their tag, so recycled rows are refilled without new lookups. Exceptions
 * from getView or notifyDataSetChanged are caught and shown as a short toast.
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
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.util.Uteis;

import java.util.List;

@SuppressLint("InflateParams")
public class BoletimSemanalAdapter extends BaseAdapter {

	private List<BoletimSemanal> listBoletimSemanais;
	private LayoutInflater inflater;
	private Context context;

	public BoletimSemanalAdapter(Context c,
			List<BoletimSemanal> listBoletimSemanais) {
		this.context = c;
		this.listBoletimSemanais = listBoletimSemanais;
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

		return this.listBoletimSemanais.size();
	}

	/**
	 * Changes the caller's list in place and does not redraw; call notifyDataSetChanged afterwards
	 * so getCount and getView see the new contents.
	 */
	public void remove(BoletimSemanal item) {
		this.listBoletimSemanais.remove(item);
	}

	public void add(BoletimSemanal item) {
		this.listBoletimSemanais.add(item);
	}

	@Override
	public Object getItem(int position) {

		return this.listBoletimSemanais.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		ViewHolder holder;
		try {
			final BoletimSemanal boletimSemanal = (BoletimSemanal) getItem(position);
			// Only a freshly inflated row gets a holder; the else branch assumes any recycled row
			// was built here and already holds one in its tag.
			if (view == null) {
				view = this.inflater.inflate(
						R.layout.item_boletim_semanal_linha, null);

				holder = new ViewHolder();
				holder.tvDataInicial = (TextView) view
						.findViewById(R.id.TvDataInicial);
				holder.tvDataFinal = (TextView) view
						.findViewById(R.id.TvDataFinal);
				holder.tvNome = (TextView) view
						.findViewById(R.id.tvBoletimNome);
				holder.tvDescricao = (TextView) view
						.findViewById(R.id.tvDescricao);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The dates are long values turned into text by Uteis.
			holder.tvDataInicial.setText(Uteis
					.converterLongToDateString(boletimSemanal.getDataInicial()));
			holder.tvDataFinal.setText(Uteis
					.converterLongToDateString(boletimSemanal.getDataFinal()));

			holder.tvNome.setText(boletimSemanal.getNome());
			holder.tvDescricao.setText(boletimSemanal.getDescricao());
		} catch (Exception ex) {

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

	private void trace(String message) {
		toast(message);

	}

}
