/*
 * Fills an ExpandableListView with one group row per MateriaRepercussaoGeralVH and, under each
 * group, the Julgado rows stored for it in the map. The list sets the order and count of groups.
 * Each group entry is also the key used to look up its children, so both collections, held by
 * reference, must agree. Group rows show the subject name. Child rows show an upper-cased title
 * line and a read marker chosen from the julgado's read flag. Both kinds of row are recycled
 * through view holders kept in each view's tag.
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
import br.com.fenbelix.boletim.negocio.MateriaRepercussaoGeralVH;
import br.com.fenbelix.model.Julgado;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ExpandableAdapterMateriasReconhecida extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Sets the order and count of groups, and each element is the key used to find that group's
	 * children in julgados.
	 */
	private List<MateriaRepercussaoGeralVH> materias;
	/**
	 * HashMap lookup goes through the key's equals and hashCode, so a group entry finds its list
	 * only if an equal key was stored.
	 */
	private HashMap<MateriaRepercussaoGeralVH, List<Julgado>> julgados;

	public ExpandableAdapterMateriasReconhecida(Context context,
			List<MateriaRepercussaoGeralVH> materias, HashMap<MateriaRepercussaoGeralVH, List<Julgado>> julgados) {
		this.materias = materias;
		this.julgados = julgados;
		// Fetched once from the context and reused to inflate every group and child row.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return materias.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Every group entry must be a key mapped to a non-null list. A key mapped to an empty list
		// gives a group that expands to nothing.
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
		// The id is only the position inside the group, so group 0 child 2 and group 3 child 2
		// both get id 2. hasStableIds returning false keeps the list from relying on these ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderGroup item;
		// A null convertView means there is no recycled row. The code inflates one, builds its
		// holder and stores the holder in the tag so later reuse skips findViewById.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_materia_linha, null);

			item = new ViewHolderGroup();
			convertView.setTag(item);

			item.TvMateria = (TextView) convertView.findViewById(R.id.TvMateria);

		} else {
			item = (ViewHolderGroup) convertView.getTag();
		}

		// Runs for both new and recycled rows, replacing any text a reused row still shows.
		item.TvMateria.setText(materias.get(groupPosition).getMateria().getNome());

		return convertView;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolderItem item;
		// Goes through getChild, so it uses the same group-then-child lookup as the rest of the
		// adapter.
		Julgado julgado = (Julgado) getChild(groupPosition, childPosition);

		// The read flag is a nullable object. Only true selects the lido_azul marker, and false
		// and null both end with lido. All three branches repeat the same inflate-or-reuse and
		// title code, so a change to the row must be made in each one.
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

				// Builds "numero / sigla - titulo" in upper case. For example, "re 123", "stf" and
				// "tema x" give "RE 123 / STF - TEMA X".
				item.tituloJulgado.setText(julgado.getNumero().toUpperCase() + "" + " / "
						+ julgado.getTribunal().getSigla().toUpperCase() + " - " + julgado.getTitulo().toUpperCase());
				// The marker is set on every bind because a recycled row may still carry the other
				// drawable.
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
		// Every child reports as selectable, so the list can deliver child click events.
		return true;
	}

	/**
	 * Kept in each group row's tag so the name view is found once per inflated row.
	 */
	class ViewHolderGroup {
		TextView TvMateria;
	}

	/**
	 * Kept in each child row's tag. It holds the title view and the layout whose background shows
	 * the read state.
	 */
	class ViewHolderItem {
		TextView tituloJulgado;
		LinearLayout iconLido;
	}

}
