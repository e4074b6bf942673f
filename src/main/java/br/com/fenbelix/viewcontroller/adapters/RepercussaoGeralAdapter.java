/*
 * Lists MateriaRepercussaoGeralVH entries, one row each, showing the name of the entry's subject.
 * It uses the same row layout and name view id as the subject list of principal judgments. The
 * caller's list is kept by reference, so add and remove act on it directly and
 * notifyDataSetChanged must follow. Views are recycled through a holder in the tag. Exceptions
 * from binding or notifying are shown as a short toast.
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
import br.com.fenbelix.boletim.negocio.MateriaRepercussaoGeralVH;

import java.util.List;

@SuppressLint("InflateParams")
public class RepercussaoGeralAdapter extends BaseAdapter {

	private Context context;
	private List<MateriaRepercussaoGeralVH> materiaRepercussaoGeralVHList;
	private LayoutInflater inflater;

	public RepercussaoGeralAdapter(final Context context, final List<MateriaRepercussaoGeralVH> materiaRepercussaoGeralVHList) {
		this.context = context;
		this.materiaRepercussaoGeralVHList = materiaRepercussaoGeralVHList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			// Exceptions from the base notification are turned into toasts and not rethrown.
			super.notifyDataSetChanged();
		} catch (Exception e) {
			trace("Erro : " + e.getMessage());
		}

	}

	@Override
	public int getCount() {
		return materiaRepercussaoGeralVHList.size();
	}

	/**
	 * Both this and add only alter the shared list. remove drops the first element equal to item.
	 */
	public void remove(MateriaRepercussaoGeralVH item) {
		materiaRepercussaoGeralVHList.remove(item);
	}

	public void add(MateriaRepercussaoGeralVH item) {
		materiaRepercussaoGeralVHList.add(item);
	}

	@Override
	public Object getItem(int position) {
		return materiaRepercussaoGeralVHList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View currentView, ViewGroup viewGroup) {
		try {

			MateriaRepercussaoGeralVH materiaRepercussaoGeralVH = materiaRepercussaoGeralVHList.get(position);
			ViewHolder viewHolder;
			
			// Inflates and tags a row only when none is recycled. A reused row brings its holder
			// in the tag.
			if (currentView == null) {
			
				currentView = inflater.inflate(R.layout.item_materias_principais_julgados, null);
				
				viewHolder = new ViewHolder();
				viewHolder.tvNome = (TextView) currentView.findViewById(R.id.tvBoletimNome);
				currentView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) currentView.getTag();
			}
			
			// Shows the subject's name from getMateria and overwrites whatever text a recycled row
			// held.
			viewHolder.tvNome.setText(materiaRepercussaoGeralVH.getMateria().getNome());

		} catch (Exception e) {
			// A failure is toasted, and the row is handed back as it stands.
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
	 * Stored in each row's tag. getView sets and fills only tvNome.
	 */
	static class ViewHolder {
		public TextView tvNome;
		public TextView tvDescricao;
		public TextView tvDataInicial;
		public TextView tvDataFinal;
	}
}
