/*
 * Lists MateriaJulgadosVH entries as rows that show the name of each entry's subject. It keeps the
 * caller's list by reference, so add and remove change it in place and notifyDataSetChanged must
 * be called afterwards. Rows are inflated once and then recycled with a holder kept in the tag.
 * Exceptions while binding or notifying appear as short toasts rather than propagating.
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
import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;

import java.util.List;

@SuppressLint("InflateParams")
public class PrincipaisJulgadosAdapter extends BaseAdapter {

	private Context context;
	private List<MateriaJulgadosVH> materiaJulgadosVHList;
	private LayoutInflater inflater;

	public PrincipaisJulgadosAdapter(final Context context, final List<MateriaJulgadosVH> materiaJulgadosVHList) {
		this.context = context;
		this.materiaJulgadosVHList = materiaJulgadosVHList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			// Any exception from the base class is caught and reported by toast.
			super.notifyDataSetChanged();
		} catch (Exception e) {
			trace("Erro : " + e.getMessage());
		}

	}

	@Override
	public int getCount() {
		return materiaJulgadosVHList.size();
	}

	/**
	 * Edits the shared list only. Removal uses equals and takes out the first match.
	 */
	public void remove(MateriaJulgadosVH item) {
		materiaJulgadosVHList.remove(item);
	}

	public void add(MateriaJulgadosVH item) {
		materiaJulgadosVHList.add(item);
	}

	@Override
	public Object getItem(int position) {
		return materiaJulgadosVHList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View currentView, ViewGroup viewGroup) {
		try {

			MateriaJulgadosVH materiaJulgadosVH = materiaJulgadosVHList.get(position);
			ViewHolder viewHolder;
			
			// A new row is inflated and tagged only when nothing is recycled. Otherwise the saved
			// holder is used.
			if (currentView == null) {
			
				currentView = inflater.inflate(R.layout.item_materias_principais_julgados, null);
				
				viewHolder = new ViewHolder();
				viewHolder.tvNome = (TextView) currentView.findViewById(R.id.tvBoletimNome);
				currentView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) currentView.getTag();
			}
			
			// The text comes from the entry's subject name, reached through getMateria, and is
			// rebound on each call so reused rows are refreshed.
			viewHolder.tvNome.setText(materiaJulgadosVH.getMateria().getNome());

		} catch (Exception e) {
			// On any exception the message is toasted and the current row is returned unchanged.
			trace("Erro : " + e.getMessage());
		}
		
		return currentView;
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void trace(String msg) {
		toast(msg);
	}

	/**
	 * Kept in each row's tag. Only tvNome is assigned and written by getView.
	 */
	static class ViewHolder {
		public TextView tvNome;
		public TextView tvDescricao;
		public TextView tvDataInicial;
		public TextView tvDataFinal;
	}
}
