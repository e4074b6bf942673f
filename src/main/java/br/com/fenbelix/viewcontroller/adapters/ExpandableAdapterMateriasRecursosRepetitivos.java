/*
 * Fills an ExpandableListView with one group row per MateriaRecursosRepetitivosVH and, under each
 * group, the Julgado rows the map holds for it. Groups are ordered by the list, and each group
 * entry is the key that finds its children in the map. The list and the map are kept by reference,
 * so they must stay consistent with each other. Group rows show the subject name. Child rows show
 * an upper-cased title and a read marker picked from the julgado's read flag. Rows are reused
 * through view holders stored in the view tags.
 */
package br.com.fenbelix.viewcontroller.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.MateriaRecursosRepetitivosVH;
import br.com.fenbelix.model.Julgado;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ExpandableAdapterMateriasRecursosRepetitivos extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Sets the group order and count. Each element doubles as the lookup key into julgados.
	 */
	private List<MateriaRecursosRepetitivosVH> materias;
	/**
	 * Children are found by HashMap lookup, which depends on the key's equals and hashCode
	 * matching a stored key.
	 */
	private HashMap<MateriaRecursosRepetitivosVH, List<Julgado>> julgados;

	public ExpandableAdapterMateriasRecursosRepetitivos(Context context,
			List<MateriaRecursosRepetitivosVH> materias, HashMap<MateriaRecursosRepetitivosVH, List<Julgado>> julgados) {
		this.materias = materias;
		this.julgados = julgados;
		// One inflater is obtained from the context here and shared by all row creation.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return materias.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Needs a non-null list for every group entry. An empty list makes the group expand with
		// no children.
		return julgados.get(materias.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return materias.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return julgados.get(materias.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups because each is just the index within its group: the
		// first child of every group has id 0. The list is told via hasStableIds that ids are not
		// stable.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderGroup item;
		// When no recycled row is passed in, a new one is inflated and its holder saved in the
		// tag, so later calls can reuse both.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_materia_linha, null);

			item = new ViewHolderGroup();
			convertView.setTag(item);

			item.TvMateria = (TextView) convertView.findViewById(R.id.TvMateria);

		} else {
			item = (ViewHolderGroup) convertView.getTag();
		}

		// Text is rebound on every call because a reused row keeps the last name it showed.
		item.TvMateria.setText(materias.get(groupPosition).getMateria().getNome());

		return convertView;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolderItem item;
		// Fetches the child with the same map lookup that getChildrenCount uses.
		Julgado julgado = (Julgado) getChild(groupPosition, childPosition);

		// A nullable read flag decides the marker. True gives lido_azul, while false and null both
		// give lido. The three branches duplicate the row setup and title code, so any edit must
		// be applied to each.
		if (julgado.getFoiLido() != null) {
			if(julgado.getFoiLido() == true) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_julgado_linha, null);
					item = new ViewHolderItem();
					convertView.setTag(item);
					item.tituloJulgado = (TextView) convertView.findViewById(R.id.TvTituloJulgado);
					item.iconLido = (LinearLayout) convertView.findViewById(R.id.iconLido);
				} else {
					item = (ViewHolderItem) convertView.getTag();
				}

				// Title is "numero / sigla - titulo" upper-cased. For example, "resp 5", "stj" and
				// "tema y" produce "RESP 5 / STJ - TEMA Y".
				item.tituloJulgado.setText(julgado.getNumero().toUpperCase() + "" + " / "
						+ julgado.getTribunal().getSigla().toUpperCase() + " - " + julgado.getTitulo().toUpperCase());
				// The background is always reset on bind so a reused row does not keep the
				// previous marker.
				item.iconLido.setBackgroundResource(R.drawable.lido_azul);


			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_julgado_linha, null);
					item = new ViewHolderItem();
					convertView.setTag(item);
					item.tituloJulgado = (TextView) convertView.findViewById(R.id.TvTituloJulgado);
					item.iconLido = (LinearLayout) convertView.findViewById(R.id.iconLido);
				} else {
					item = (ViewHolderItem) convertView.getTag();
				}

				item.tituloJulgado.setText(julgado.getNumero().toUpperCase() + "" + " / "
						+ julgado.getTribunal().getSigla().toUpperCase() + " - " + julgado.getTitulo().toUpperCase());
				item.iconLido.setBackgroundResource(R.drawable.lido);
			}
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_julgado_linha, null);
				item = new ViewHolderItem();
				convertView.setTag(item);
				item.tituloJulgado = (TextView) convertView.findViewById(R.id.TvTituloJulgado);
				item.iconLido = (LinearLayout) convertView.findViewById(R.id.iconLido);
			} else {
				item = (ViewHolderItem) convertView.getTag();
			}

			item.tituloJulgado.setText(julgado.getNumero().toUpperCase() + "" + " / "
					+ julgado.getTribunal().getSigla().toUpperCase() + " - " + julgado.getTitulo().toUpperCase());
			item.iconLido.setBackgroundResource(R.drawable.lido);
		}



		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All children are selectable, which lets child clicks reach the list's listener.
		return true;
	}

	/**
	 * Stored in each group row's tag to avoid repeating findViewById on reuse.
	 */
	class ViewHolderGroup {
		TextView TvMateria;
	}

	/**
	 * Stored in each child row's tag. It holds the title view and the read-marker layout.
	 */
	class ViewHolderItem {
		TextView tituloJulgado;
		LinearLayout iconLido;
	}

}
