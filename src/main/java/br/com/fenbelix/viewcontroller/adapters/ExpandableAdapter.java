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
import br.com.fenbelix.boletim.negocio.MateriaVH;
import br.com.fenbelix.model.Julgado;

import java.util.HashMap;
import java.util.List;

/**
 * InflateParams covers inflating with a null parent. DefaultLocale covers toUpperCase without a
 * Locale, which uses the device's default locale.
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class ExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater; //inflador utilizado para criar a View

	//lista de matérias e seus respectivos julgados
	private List<MateriaVH> materias;
	// Every MateriaVH in materias must be a key here, found through its equals and hashCode. A
	// missing key makes getChildrenCount and getChild throw NullPointerException.
	private HashMap<MateriaVH, List<Julgado>> julgados;

	public  ExpandableAdapter(Context contexto, List<MateriaVH> materias, HashMap<MateriaVH, List<Julgado>> julgados) {
		this.materias = materias;
		this.julgados = julgados;
		
		//obter o serviço padrão de inflater
		inflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//retorna o numero de grupos (matérias)
	@Override
	public int getGroupCount() {
		return materias.size();
	}

	//retorna o número de filhos (julgados) que o grupo determinado possui
	@Override
	public int getChildrenCount(int groupPosition) {
		return julgados.get(materias.get(groupPosition)).size();
	}

	//retorna determinado nó, que é do tipo MateriaVH
	@Override
	public Object getGroup(int groupPosition) {
		return materias.get(groupPosition);
	}

	//retorna determinado item, que é do tipo Julgado
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return julgados.get(materias.get(groupPosition)).get(childPosition);
	}

	//retorna o ID do nó
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	//retorna o ID do item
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

	//recebe o nó da matéria, que é do tipo MateriaVH
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderGroup holder;
		if (convertView == null) {//uma View ainda não foi criada, ou seja, é necessário criar uma view
			//para fazer a View, iremos utilizar o objeto inflate
			convertView = inflater.inflate(R.layout.item_materia_linha, null);
			holder = new ViewHolderGroup();//cria o holder da View
			
			//setar o holder na view
			convertView.setTag(holder);
			// The holder is tagged before its field is filled. This works because the tag holds
			// the same object that is filled next.
			holder.TvMateria = (TextView) convertView.findViewById(R.id.TvMateria);
		}else{//view já criada, poder reutilizá-la
			holder = (ViewHolderGroup) convertView.getTag(); //recupera o holder
		}

		//atribuir o texto
		holder.TvMateria.setText(materias.get(groupPosition).getNome());
		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Julgado julgado = (Julgado) getChild(groupPosition, childPosition);

		// Boolean null is checked before unboxing, and a null flag shows as unread. The three
		// branches differ only in the background drawable.
		if(julgado.getFoiLido() != null){
			//julgado foi lido
			if(julgado.getFoiLido()){
				ViewHolderItem holder;
				if (convertView == null) {
					// Every branch inflates the same layout with a ViewHolderItem, so a row
					// recycled from one branch can be reused by another.
					convertView = inflater.inflate(R.layout.item_julgado_linha, null);

					//instanciar o holder
					holder = new ViewHolderItem();

					//setar o holder na view
					convertView.setTag(holder);

					//iniciar referencias ao titulo e ao icone do item
					holder.tituloJulgado = (TextView) convertView.findViewById(R.id.TvTituloJulgado);
					holder.iconLido = (LinearLayout) convertView.findViewById(R.id.iconLido);

				}else{
					holder = (ViewHolderItem) convertView.getTag(); //recuperar o holder
				}

				//atribuir titulo e ícone
				holder.tituloJulgado.setText(julgado.getNumero().toUpperCase() + " / " + julgado.getTribunal().getSigla().toUpperCase() +" - "+julgado.getTitulo().toUpperCase());
				// The background is set on every bind, because a recycled row may still carry the
				// other drawable.
				holder.iconLido.setBackgroundResource(R.drawable.lido_azul);
			}else{
				//julgado não foi lido
				ViewHolderItem holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_julgado_linha, null);

					//instanciar o holder
					holder = new ViewHolderItem();

					//setar o holder na view
					convertView.setTag(holder);

					//iniciar referencias ao titulo e ao icone do item
					holder.tituloJulgado = (TextView) convertView.findViewById(R.id.TvTituloJulgado);
					holder.iconLido = (LinearLayout) convertView.findViewById(R.id.iconLido);

				}else{
					holder = (ViewHolderItem) convertView.getTag(); //recuperar o holder
				}

				//atribuir titulo e ícone
				holder.tituloJulgado.setText(julgado.getNumero().toUpperCase() + " / " + julgado.getTribunal().getSigla().toUpperCase() +" - "+julgado.getTitulo().toUpperCase());
				holder.iconLido.setBackgroundResource(R.drawable.lido);
			}
		}else{
			//caso o julgado não contenha essa propriedade, por padrão, ele será marcado como não lido
			ViewHolderItem holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_julgado_linha, null);

				//instanciar o holder
				holder = new ViewHolderItem();

				//setar o holder na view
				convertView.setTag(holder);

				//iniciar referencias ao titulo e ao icone do item
				holder.tituloJulgado = (TextView) convertView.findViewById(R.id.TvTituloJulgado);
				holder.iconLido = (LinearLayout) convertView.findViewById(R.id.iconLido);

			}else{
				holder = (ViewHolderItem) convertView.getTag(); //recuperar o holder
			}

			//atribuir titulo e ícone
			holder.tituloJulgado.setText(julgado.getNumero().toUpperCase() + " / " + julgado.getTribunal().getSigla().toUpperCase() +" - "+julgado.getTitulo().toUpperCase());
			holder.iconLido.setBackgroundResource(R.drawable.lido);
		}

		return convertView;
	}

	// Children return true so taps on a julgado reach the list's child click listener.
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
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
