/*
 * Gathers static helpers for converting dates, epoch milliseconds, numeric text and pt-BR amounts,
 * checking blank or email strings, and writing text logs to external storage. Two helpers share
 * one SimpleDateFormat whose pattern each call resets before use; converterBigDecimal builds its
 * NumberFormat on first use. Sessao relies on converterDateStringToDateLong and
 * converterDataToLong to compare contract dates with the current time, and on logError to record
 * failures.
 */
package br.com.fenbelix.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class Uteis {
	/**
	 * Shared by converterDataHora and formatarDataHora; the pattern given here is empty, and each
	 * of them applies its own pattern before use.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("",new Locale("pt", "br"));
    private static NumberFormat nfPTBR2CasasDecimais;

    public static Long converterDataToLong(Date data){
  	   Long dataLong = data.getTime();
  	   return dataLong;
     }
     
     /**
      * Null in gives null out, without throwing.
      */
     public static Date converterLongToDate(Long dataLong){
  	   Date data = null;
  	   if(dataLong != null){
  		   data = new Date(dataLong);
  	   }
  	  return data;
     }
     
     @SuppressLint("SimpleDateFormat")
	public static String converterLongToDateString(Long dataLong){
   	   Date data = new Date(dataLong);
   	   SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); 
   	   return dateFormat.format(data);
     }
     
     /**
      * Any parse failure, including null or text such as "12a", is logged and yields null.
      */
     public static Long converterStringToLong(String texto){
    	 Long longParse = null;
  	   try {
  		   longParse = Long.parseLong(texto);
  	    }catch(Exception e){
  	    	Log.e("Exception", "Erro converter long! "+ e +  " Texto: " + texto);
  	    }
  	   return longParse;
     }
     
     /**
      * True if any argument is null, blank or the literal "null" after trimming, so (" x ", " null
      * ") gives true; with no arguments it gives false.
      */
     public static Boolean ehNuloOuVazio(String ... s){
   	  for(String string : s){
   		  if(string == null || string.trim().length() == 0 || string.trim().equals("null")){
   			  return true;
   		  }
   	  }		 
   	  return false;
     }

    /**
     * Parses pt-BR notation: "1.234,56" comes back as a Double and becomes 1234.56, while "10"
     * comes back as a Long and becomes 10; unparseable text gives null.
     */
    public static BigDecimal converterBigDecimal(String valor) {

        if (valor == null) {
            return null;
        } else {

            if (nfPTBR2CasasDecimais == null) {
                nfPTBR2CasasDecimais = NumberFormat.getInstance(new Locale("pt", "BR"));
                Currency real = Currency.getInstance(new Locale("pt", "BR"));
                nfPTBR2CasasDecimais.setCurrency(real);
                nfPTBR2CasasDecimais.setMinimumIntegerDigits(1);
                nfPTBR2CasasDecimais.setMinimumFractionDigits(2);
                nfPTBR2CasasDecimais.setMaximumFractionDigits(2);
            }

            try {
                Object number = nfPTBR2CasasDecimais.parseObject(valor);
                if (number instanceof Long) {
                    Long l = (Long) number;
                    return new BigDecimal(l.longValue());
                } else if (number instanceof Double) {
                    Double d = (Double) number;
                    return BigDecimal.valueOf(d.doubleValue());
                } else {
                    return null;
                }
            } catch (Throwable e) {
                return null;
            }
        }
    }
    
    public static Date acrescentar(Date data, int tipoCalendar, int qtd) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		// Uses set on a lenient Calendar, so overflow rolls over: day 30 plus 5 DAY_OF_MONTH in a
		// 31-day month becomes the 4th of the next month.
		calendar.set(tipoCalendar, calendar.get(tipoCalendar)+qtd);
		return calendar.getTime();
	}
    
    public static Date converterDataHora(String dataString, String pattern) {
		// Null or empty text, or text that does not match the pattern, gives null.
		if (dataString==null||dataString.length() == 0) {
			return null;
		} else {
			simpleDateFormat.applyPattern(pattern);
			try {
				return simpleDateFormat.parse(dataString);
			} catch (Exception e) {
				return null;
			}
		}
	}
    
    public static String formatarDataHora(Date data, String pattern) {
		// Null gives an empty string instead of throwing.
		if (data==null) {
			return "";
		} else {
			simpleDateFormat.applyPattern(pattern);
			return simpleDateFormat.format(data);
		}
	}
    
    public static Date fimDia(Date data){
    	
    	Date date;
    	
    	if (data==null) {
			date = null;
		} else {

			Calendar c = Calendar.getInstance();
			c.setTime(data);
			// Milliseconds are left unchanged, unlike inicioDia, which zeroes them.
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			
			date = c.getTime();
		}
    	
    	return date;
    }
    
    public static Integer booleanToInt(Boolean b) {

        Integer valor = 0;

        if (b) {
            valor = 1;
        }
        return valor;
    }
    
    /**
     * Joins the decimal digits of the three ids, putting fixed text in place of nulls: (12, null,
     * 3) gives "12" + "8000" + "3" = 1280003. Text beyond the Long range makes
     * converterStringToLong return null.
     */
    public static Long concatenarLong(Long idBoletim, Long idMateria, Long idTribunal) {

		String idBoletimString = "7000";
		String idMateriaString = "8000";
		String idTribunalString = "9000";
		
		if (idBoletim != null) {
			idBoletimString = idBoletim.toString();
		}
		
		if (idMateria != null) {
			idMateriaString = idMateria.toString();
		}
		
		if (idTribunal != null) {
			idTribunalString = idTribunal.toString();
		}
		return Uteis.converterStringToLong(idBoletimString+idMateriaString+idTribunalString);

	}
    
    public static Date inicioDia(Date data){

		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return	 c.getTime();
    }
    
    public static Long converterDateStringToDateLong(String dataString, String patern){
 	   // Uses the default locale and time zone; for "dd/MM/yyyy" the result is that day's local
 	   // midnight in milliseconds.
 	   DateFormat formatter = new SimpleDateFormat(patern); 
 	   Date date = null;
 	   try {
 		  date = formatter.parse(dataString);
 	       
 	   } catch (ParseException e) {
 		   e.printStackTrace();
 	   }
 	   return converterDataToLong(date);
    }
    
    public static void logError(String nomeTela,String nomeExeception,String nomeMetodo,String e){
		String conteudoArquivo = "" + 
				"TELA: "+nomeTela+"\n"+
				"EXECPTION: "+nomeExeception+"\n"+
				"METODO: "+nomeMetodo+"\n"+
			 	 e.toString()+"\n"+
				 Uteis.formatarDataHora(new Date(), "dd/MM/yyyy HH:mm");
			 
			 
			    try {
			        // Each call writes a new file named after Date.toString(), so the log is not
			        // appended to; any write failure is swallowed.
			        String nomeArquivo = "Log-appFenbelix-" + new Date() + ".txt";
			        String nomePasta = Environment.getExternalStorageDirectory() + File.separator + "br.com.fenbelix";
			        File pasta = new File(nomePasta);
			        pasta.mkdirs();
			        File arquivo = new File(nomePasta, nomeArquivo);
			        byte[] dados = conteudoArquivo.getBytes();
			        FileOutputStream fos = new FileOutputStream(arquivo);
			        fos.write(dados);
			        fos.flush();
			        fos.close();
			    } catch (Exception ee) {
			    	ee.getMessage();
			    }
	}
    
    public static void logEscreveJulgado(String materia,String capitulo,String numero,String titulo,Date data,String metodo){
    	
    	StringBuilder builder = new StringBuilder();
    	// Only non-null fields are written, each on its own line.
    	if(materia!=null)builder.append("MATERIA: "+materia+"\n");
    	if(capitulo!=null)builder.append("CAPITULO: "+capitulo+"\n");
    	if(numero!=null)builder.append("NUMERO: "+numero+"\n");
    	if(titulo!=null)builder.append("TITULO: "+titulo+"\n");
    	if(data!=null)builder.append("DATA:"+data+"\n");
    	if(metodo!=null)builder.append("METODO: "+metodo);
    	
		String conteudoArquivo = builder.toString();
			 
			    try {
			        String nomeArquivo = "julgado" + new Date() + ".txt";
			        // The folder is a subfolder named after metodo, so a null metodo gives a
			        // folder literally named "null".
			        String nomePasta = Environment.getExternalStorageDirectory() + File.separator + "br.com.fenbelix/"+metodo;
			        File pasta = new File(nomePasta);
			        pasta.mkdirs();
			        File arquivo = new File(nomePasta, nomeArquivo);
			        byte[] dados = conteudoArquivo.getBytes();
			        FileOutputStream fos = new FileOutputStream(arquivo);
			        fos.write(dados);
			        fos.flush();
			        fos.close();
			    } catch (Exception ee) {
			    	ee.getMessage();
			    }
	}
    
    public final static boolean validateEmail(String txtEmail) {
        // Null or empty gives false; otherwise the whole text must match Android's EMAIL_ADDRESS
        // pattern.
        return TextUtils.isEmpty(txtEmail) ? false : Patterns.EMAIL_ADDRESS
                .matcher(txtEmail).matches();
    }
}
