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
import br.com.fenbelix.boletim.negocio.CapituloJulgadosVH;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.util.HtmlUtils;

import java.util.HashMap;
import java.util.List;

/**
 * DefaultLocale is silenced because title text may be upper-cased using the default locale.
 */
@SuppressLint("DefaultLocale")
public class ExpandableAdapterCapitulos extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<CapituloJulgadosVH> capitulos;
	/**
	 * Every CapituloJulgadosVH in capitulos must be a key here, found through its equals and
	 * hashCode. A missing key makes getChildrenCount and getChild throw NullPointerException.
	 */
	private HashMap<CapituloJulgadosVH, List<Julgado>> julgados;

	/**
	 * This value is fixed at construction. If it is non-empty, every title uses the keyword-search
	 * form; if it is null or empty, the plain form is used.
	 */
	private String palavraChave;

	public ExpandableAdapterCapitulos(Context context,
			List<CapituloJulgadosVH> capitulos,
			HashMap<CapituloJulgadosVH, List<Julgado>> julgados,
			String palavraChave) {

		this.capitulos = capitulos;
		this.julgados = julgados;
		this.palavraChave = palavraChave;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getGroupCount() {
		return this.capitulos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.julgados.get(this.capitulos.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.capitulos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.julgados.get(this.capitulos.get(groupPosition)).get(
				childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; only the pair of group and child positions tells them
		// apart.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they cannot stay stable when the data changes.
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolderGroup holder;

		// Group rows reuse the materia row layout and show the chapter's name.
		if (convertView == null) {// uma View ainda não foi criada, ou seja, é
									// necessário criar uma view
			// para fazer a View, iremos utilizar o objeto inflate
			convertView = inflater.inflate(R.layout.item_materia_linha, null);
			holder = new ViewHolderGroup();// cria o holder da View

			// setar o holder na view
			convertView.setTag(holder);
			holder.TvMateria = (TextView) convertView
					.findViewById(R.id.TvMateria);
		} else {// view já criada, poder reutilizá-la
			holder = (ViewHolderGroup) convertView.getTag(); // recupera o holder
		}

		// atribuir o texto
		holder.TvMateria
				.setText(this.capitulos.get(groupPosition).getCapitulo().getNome());
		return convertView;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Julgado julgado = (Julgado) getChild(groupPosition, childPosition);

		// Boolean null is checked before unboxing, and a null flag shows as unread. The branches
		// differ only in the background drawable.
		if (julgado.getFoiLido() != null) {
			// julgado foi lido
			if (julgado.getFoiLido()) {
				ViewHolderItem holder;
				if (convertView == null) {
					// Every branch inflates the same layout with a ViewHolderItem, so a row
					// recycled from one branch can be reused by another.
					convertView = inflater.inflate(R.layout.item_julgado_linha,
							null);

					// instanciar o holder
					holder = new ViewHolderItem();

					// setar o holder na view
					convertView.setTag(holder);

					// iniciar referencias ao titulo e ao icone do item
					holder.tituloJulgado = (TextView) convertView
							.findViewById(R.id.TvTituloJulgado);
					holder.iconLido = (LinearLayout) convertView
							.findViewById(R.id.iconLido);

				} else {
					holder = (ViewHolderItem) convertView.getTag(); // recuperar o
																	// holder
				}

				// atribuir titulo e ícone
				if (this.palavraChave != null && this.palavraChave.length() > 0) {
					// HtmlUtils builds the title with the keyword, so each row follows the search
					// term given when the adapter was created.
					holder.tituloJulgado.setText(HtmlUtils
							.gerarTituloJulgadoBuscaAvancada(julgado,
									palavraChave));
				}
				else {
					holder.tituloJulgado.setText(
							HtmlUtils.gerarTituloJulgado(julgado));
				}

				// The background is set on every bind, because a recycled row may still carry the
				// other drawable.
				holder.iconLido.setBackgroundResource(R.drawable.lido_azul);
			} else {
				// julgado não foi lido
				ViewHolderItem holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_julgado_linha,
							null);

					// instanciar o holder
					holder = new ViewHolderItem();

					// setar o holder na view
					convertView.setTag(holder);

					// iniciar referencias ao titulo e ao icone do item
					holder.tituloJulgado = (TextView) convertView
							.findViewById(R.id.TvTituloJulgado);
					holder.iconLido = (LinearLayout) convertView
							.findViewById(R.id.iconLido);

				} else {
					holder = (ViewHolderItem) convertView.getTag(); // recuperar o
																	// holder
				}

				// atribuir titulo e ícone
				if (this.palavraChave != null && this.palavraChave.length() > 0) {
					holder.tituloJulgado.setText(HtmlUtils
							.gerarTituloJulgadoBuscaAvancada(julgado,
									palavraChave));
				}
				else {
					holder.tituloJulgado.setText(
							HtmlUtils.gerarTituloJulgado(julgado));
				}

				// Unread rows get the plain drawable, and the missing-flag branch below does the
				// same.
				holder.iconLido.setBackgroundResource(R.drawable.lido);
			}
		} else {
			// caso o julgado não contenha essa propriedade, por padrão, ele
			// será marcado como não lido
			ViewHolderItem holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_julgado_linha,
						null);

				// instanciar o holder
				holder = new ViewHolderItem();

				// setar o holder na view
				convertView.setTag(holder);

				// iniciar referencias ao titulo e ao icone do item
				holder.tituloJulgado = (TextView) convertView
						.findViewById(R.id.TvTituloJulgado);
				holder.iconLido = (LinearLayout) convertView
						.findViewById(R.id.iconLido);

			} else {
				holder = (ViewHolderItem) convertView.getTag(); // recuperar o
																// holder
			}

			// atribuir titulo e ícone
						if (this.palavraChave != null && this.palavraChave.length() > 0) {
							// The title rule is the same as in the read and unread branches: a
							// non-empty keyword uses the search form.
							holder.tituloJulgado.setText(HtmlUtils
									.gerarTituloJulgadoBuscaAvancada(julgado,
											palavraChave));
						}
						else {
							holder.tituloJulgado.setText(
									HtmlUtils.gerarTituloJulgado(julgado));
						}
			holder.iconLido.setBackgroundResource(R.drawable.lido);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children return true so taps on a julgado reach the list's child click listener.
		return true;
	}

	class ViewHolderGroup {
		TextView TvMateria;
	}

	class ViewHolderItem {
		TextView tituloJulgado;
		LinearLayout iconLido;
	}

}
