/*
 * Lists JulgadoComentario entries from the caller's list, one row each, showing date and time,
 * user name and comment text. Rows come from item_comentario_linha and keep their three TextViews
 * in a ViewHolder tag, so recycled rows are rebound without new lookups. Changes made through add
 * and remove reach the screen only after notifyDataSetChanged. Failures while binding or
 * refreshing are reported as a short toast.
 */
package br.com.fenbelix.viewcontroller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.JulgadoComentario;

import java.util.List;

public class ComentariosAdapter extends BaseAdapter {

	private List<JulgadoComentario> julgadoComentarios;
	private Context context;
	private LayoutInflater inflater;

	public ComentariosAdapter(Context c,
			List<JulgadoComentario> julgadoComentarios) {
		this.context = c;
		this.julgadoComentarios = julgadoComentarios;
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

		return this.julgadoComentarios.size();
	}

	public void remove(JulgadoComentario item) {
		this.julgadoComentarios.remove(item);
	}

	public void add(JulgadoComentario item) {
		this.julgadoComentarios.add(item);
	}

	@Override
	public Object getItem(int position) {

		return this.julgadoComentarios.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions and hasStableIds is not overridden here, so ids follow the list
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		ViewHolder holder;
		try {
			final JulgadoComentario julgadoComentario = (JulgadoComentario) getItem(position);
			if (view == null) {
				view = this.inflater.inflate(
						R.layout.item_comentario_linha, null);
				holder = new ViewHolder();
				holder.tvData = (TextView) view
						.findViewById(R.id.tvDataComentario);
				holder.tvNome = (TextView) view.findViewById(R.id.tvNomeUsuario);
				holder.tvComentario = (TextView) view
						.findViewById(R.id.tvComentariousuario);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The date-time value goes to setText as provided, with none of the Uteis formatting
			// the bulletin adapters apply.
			holder.tvData.setText(julgadoComentario.getDataHora());
			holder.tvNome.setText(julgadoComentario.getNomeUsuario());
			holder.tvComentario.setText(julgadoComentario.getComentario());
		} catch (Exception ex) {
			trace("Erro : " + ex.getMessage());
		}

		return view;
	}

	static class ViewHolder {
		public TextView tvData;
		public TextView tvNome;
		public TextView tvComentario;
	}
	
	/**
	 * Uses the context passed to the constructor and must run on a thread with a Looper, such as
	 * the UI thread, for the toast to be created.
	 */
	public void toast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	private void trace(String message) {
		toast(message);
		
	}

}
