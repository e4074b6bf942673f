/*
 * Reads a PlanoEnum from JSON by taking the element's string value and passing it to
 * PlanoEnum.fromString; Sessao registers it with its Gson instance.
 */
package br.com.fenbelix.util;

import br.com.fenbelix.enums.PlanoEnum;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PlanoEnumTypeAdapter implements JsonDeserializer<PlanoEnum> {

	@Override
	public PlanoEnum deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Requires a primitive JSON element, since getAsString is called on it directly.
		String enumStr = json.getAsString();
		PlanoEnum planoEnum = PlanoEnum.fromString(enumStr);
		return planoEnum;
	}

}
