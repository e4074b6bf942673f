/*
 * Shows a flat list of MateriaVH as rows holding each subject's name. It keeps the caller's list
 * by reference, so add and remove edit it directly and notifyDataSetChanged must follow for the
 * list to redraw. Rows are recycled through a holder stored in the view tag. Exceptions while
 * binding or notifying are reported with a short toast instead of being thrown.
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
import br.com.fenbelix.boletim.negocio.MateriaVH;
import br.com.fenbelix.model.Materia;

import java.util.List;

@SuppressLint("InflateParams")
public class MateriaAdapter extends BaseAdapter {

	private Context context;
	private List<MateriaVH> materias;
	private LayoutInflater inflater;

	public MateriaAdapter(final Context context, final List<MateriaVH> materias) {
		this.context = context;
		this.materias = materias;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			// Wrapped so that any exception from the base class becomes a toast.
			super.notifyDataSetChanged();
		} catch (Exception e) {
			trace("Erro : " + e.getMessage());
		}

	}

	@Override
	public int getCount() {
		return materias.size();
	}

	/**
	 * Uses the list's remove, which drops the first element equal to item, and does not refresh
	 * the view itself.
	 */
	public void remove(Materia item) {
		materias.remove(item);
	}

	public void add(MateriaVH item) {
		materias.add(item);
	}

	@Override
	public Object getItem(int position) {
		return materias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup viewGroup) {
		try {
			MateriaVH materia = materias.get(position);

			ViewHolder viewHolder;

			// Inflates and tags a new row only when none is being recycled. A recycled row already
			// carries its holder.
			if (currentView == null) {

				currentView = inflater.inflate(R.layout.item_materia_linha, null);
				
				viewHolder = new ViewHolder();
				viewHolder.tvMateria = (TextView) currentView.findViewById(R.id.TvMateria);
	
				currentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) currentView.getTag();
			}
			
			// Rebinding on every call overwrites the name left by a reused row.
			viewHolder.tvMateria.setText(materia.getNome());

		} catch (Exception e) {
			// The error is toasted and the row is returned without rethrowing.
			trace("Erro : " + e.getMessage());
		}

		return currentView; // return the View
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void trace(String msg) {

		toast(msg);
	}

	/**
	 * Stored in each row's tag. getView fills only tvMateria.
	 */
	static class ViewHolder {
		public TextView numeroJulgado;
		public TextView tvMateria;
	}
}
