/*
 * Binds a flat list of Julgado to list rows. Each row shows one upper-cased title built from the
 * julgado and from the single Tribunal given to the constructor. The list is held by reference:
 * add and remove change it directly, and the caller must call notifyDataSetChanged before the view
 * reflects the change. Exceptions raised in getView or notifyDataSetChanged are shown as a short
 * toast instead of propagating.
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
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Tribunal;

import java.util.List;

@SuppressLint("DefaultLocale")
public class JulgadoAdapter extends BaseAdapter {

	private static final String BARRA = "/";

	private Context context;
	private List<Julgado> julgados;
	private LayoutInflater inflater;
	/**
	 * This one court supplies the sigla for every row, whatever court each julgado carries.
	 */
	private Tribunal tribunal;

	/**
	 * 
	 * @param julgados
	 *            - the data to be filled by the adapter
	 */
	public JulgadoAdapter(final Context context, final List<Julgado> julgados, final Tribunal tribunal) {
		this.context = context;
		this.julgados = julgados;
		this.tribunal = tribunal;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void notifyDataSetChanged() {
		// Any exception from the base notification is turned into a toast and swallowed.
		try {
			super.notifyDataSetChanged();
		} catch (Exception e) {
			trace("Erro : " + e.getMessage());
		}

	}

	@Override
	public int getCount() {
		return julgados.size();
	}

	/**
	 * Both add and remove edit the shared list only. The visible rows change after
	 * notifyDataSetChanged.
	 */
	public void remove(Julgado item) {
		julgados.remove(item);
	}

	public void add(Julgado item) {
		julgados.add(item);
	}

	@Override
	public Object getItem(int position) {
		return julgados.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called for each row that is going to be shown. Creates or reuses the row
	 * View and returns it.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View currentView, ViewGroup viewGroup) {
		try {
			Julgado julgado = julgados.get(position);

			ViewHolder viewHolder;

			// With no recycled row, a new one is inflated and its holder stored in the tag.
			// Otherwise the stored holder is reused.
			if (currentView == null) {

				currentView = inflater.inflate(R.layout.item_julgado_linha, null);

				viewHolder = new ViewHolder();

				viewHolder.tituloJulgado = (TextView) currentView.findViewById(R.id.TvTituloJulgado);

				currentView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) currentView.getTag();
			}

			// Produces "numero/sigla - titulo" in upper case, with no spaces around the slash. For
			// example, "re 123", "stf" and "tema x" become "RE 123/STF - TEMA X".
			viewHolder.tituloJulgado
					.setText(julgado.getNumero().toUpperCase() + "" + BARRA.toUpperCase() + tribunal.getSigla().toUpperCase() + " - " + julgado.getTitulo().toUpperCase());

		} catch (Exception e) {
			// On any failure the message is toasted, and the row is returned as it stands,
			// possibly without updated text.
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
	 * Kept in each row's tag so the title view is looked up once per inflated row.
	 */
	static class ViewHolder {
		public TextView tituloJulgado;
	}
}
