/*
 * Maps countries to a display name, a numeric id and a two-letter code, and converts them to and
 * from JSON objects. The class-level annotations route Jackson through the nested Serializer,
 * which writes each constant as an object with id, shortCode and display fields. The nested
 * Deserializer reads such an object back. It first looks for a constant matching both code and id,
 * then falls back to the code-only lookup in fromShortCode, so the id only decides the result
 * where two constants share a code.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

/**
 * Both annotations are needed for the object shape to round-trip: without the serializer Jackson
 * would write the constant name as a plain string, and the deserializer below matches no constant
 * for a non-object token.
 */
@JsonSerialize(using = Country.Serializer.class)
@JsonDeserialize(using = Country.Deserializer.class)
public enum Country {
	/**
	 * Constructor arguments are display name, id, then code, an order that differs from the field
	 * declarations; the ids are not the ordinals, since they skip values and do not follow
	 * declaration order.
	 */
	United_States("United States", 1,"US"),
	Austria("Austria", 2,"AT"),
	Belgium("Belgium", 3,"BE"),
	Denmark("Denmark", 4,"DK"),
	Finland("Finland", 5,"FI"),
	France("France", 6,"FR"),
	Germany("Germany", 7,"DE"),
	Greece("Greece", 8,"GR"),
	Ireland("Ireland", 9,"IE"),
	Italy("Italy", 10,"IT"),
	Luxembourg("Luxembourg", 11,"LU"),
	Netherlands("Netherlands", 12,"NL"),
	Norway("Norway", 13,"NO"),
	Portugal("Portugal", 14,"PT"),
	Spain("Spain", 15,"ES"),
	Sweden("Sweden", 16,"SE"),
	Switzerland("Switzerland", 18,"CH"),
	United_Kingdom("United Kingdom", 19,"GB"),
	Afghanistan("Afghanistan", 20,"AF"),
	Albania("Albania", 21,"AL"),
	Algeria("Algeria", 22,"DZ"),
	Andorra("Andorra", 23,"AD"),
	Angola("Angola", 24,"AO"),
	Antigua_and_Barbuda("Antigua and Barbuda", 25,"AG"),
	Argentina("Argentina", 26,"AR"),
	Armenia("Armenia", 27,"AM"),
	Australia("Australia", 28,"AU"),
	Azerbaijan("Azerbaijan", 29,"AZ"),
	Bahamas("Bahamas", 30,"BS"),
	Bahrain("Bahrain", 31,"BH"),
	Bangladesh("Bangladesh", 32,"BD"),
	Barbados("Barbados", 33,"BB"),
	Belarus("Belarus", 34,"BY"),
	Belize("Belize", 35,"BZ"),
	Benin("Benin", 36,"BJ"),
	Bhutan("Bhutan", 37,"BT"),
	Bolivia("Bolivia", 38,"BO"),
	Botswana("Botswana", 39,"BW"),
	Brazil("Brazil", 40,"BR"),
	Brunei_Darussalam("Brunei Darussalam", 41,"BN"),
	Bulgaria("Bulgaria", 42,"BG"),
	Burkina_Faso("Burkina Faso", 43,"BF"),
	Burundi("Burundi", 45,"BI"),
	Cambodia("Cambodia", 46,"KH"),
	Cameroon("Cameroon", 47,"CM"),
	Canada("Canada", 48,"CA"),
	Cape_Verde("Cape Verde", 49,"CV"),
	Republic_of_Congo("Republic of Congo", 50,"CG"),
	Chad("Chad", 51,"TD"),
	Chile("Chile", 52,"CL"),
	China("China", 53,"CN"),
	Colombia("Colombia", 54,"CO"),
	Comoros("Comoros", 55,"KM"),
	Democratic_Republic_of_Congo("Democratic Republic of Congo", 56,"CD"),
	Costa_Rica("Costa Rica", 57,"CR"),
	Cuba("Cuba", 58,"CU"),
	Cyprus("Cyprus", 59,"CY"),
	Czech_Republic("Czech Republic", 60,"CZ"),
	Djibouti("Djibouti", 61,"DJ"),
	Dominica("Dominica", 62,"DM"),
	Dominican_Republic("Dominican Republic", 63,"DO"),
	Ecuador("Ecuador", 64,"EC"),
	Egypt("Egypt", 65,"EG"),
	El_Salvador("El Salvador", 66,"SV"),
	Equatorial_Guinea("Equatorial Guinea", 67,"GQ"),
	Eritrea("Eritrea", 68,"ER"),
	Estonia("Estonia", 69,"EE"),
	Ethiopia("Ethiopia", 70,"ET"),
	Fiji("Fiji", 71,"FJ"),
	Gabon("Gabon", 72,"GA"),
	Gambia("Gambia", 73,"GM"),
	Georgia("Georgia", 74,"GE"),
	Ghana("Ghana", 75,"GH"),
	Grenada("Grenada", 76,"GD"),
	Guatemala("Guatemala", 78,"GT"),
	Guinea("Guinea", 79,"GN"),
	Bissau("Bissau", 80,"GW"),
	Guyana("Guyana", 81,"GY"),
	Haiti("Haiti", 82,"HT"),
	Honduras("Honduras", 83,"HN"),
	Hong_Kong("Hong Kong", 84,"HK"),
	Hungary("Hungary", 85,"HU"),
	Iceland("Iceland", 86,"IS"),
	India("India", 87,"IN"),
	Indonesia("Indonesia", 88,"ID"),
	Iran("Iran", 89,"IR"),
	Iraq("Iraq", 90,"IQ"),
	Israel("Israel", 91,"IL"),
	Ivory_coast("Ivory coast", 92,"CI"),
	Jamaica("Jamaica", 93,"JM"),
	Japan("Japan", 94,"JP"),
	Jordan("Jordan", 95,"JO"),
	Kazakhstan("Kazakhstan", 96,"KZ"),
	Kenya("Kenya", 97,"KE"),
	Kiribati("Kiribati", 98,"KI"),
	Korea_Democratic_People("Korea Democratic People Republic", 99,"KP"),
	/**
	 * Korea_Republic carries id 201, out of sequence with its neighbours, so an id has to be
	 * looked up, not inferred from the constant's position.
	 */
	Korea_Republic("Korea Republic", 201,"KR"),
	Kuwait("Kuwait", 100,"KW"),
	Kyrgyzstan("Kyrgyzstan", 101,"KG"),
	Lao("Lao", 102,"LA"),
	Latvia("Latvia", 103,"LV"),
	Lebanon("Lebanon", 104,"LB"),
	Lesotho("Lesotho", 105,"LS"),
	Liberia("Liberia", 106,"LR"),
	Libya("Libya", 107,"LY"),
	Liechtenstein("Liechtenstein", 108,"LI"),
	Lithuania("Lithuania", 109,"LT"),
	Macedonia("Macedonia", 110,"MK"),
	Madagascar("Madagascar", 111,"MG"),
	Malawi("Malawi", 112,"MW"),
	Malaysia("Malaysia", 113,"MY"),
	Maldives("Maldives", 114,"MV"),
	Mali("Mali", 115,"ML"),
	Malta("Malta", 116,"MT"),
	Marshall_Islands("Marshall Islands", 117,"MH"),
	Mauritania("Mauritania", 118,"MR"),
	Mauritius("Mauritius", 119,"MU"),
	Mexico("Mexico", 120,"MX"),
	Micronesia("Micronesia", 121,"FM"),
	Monaco("Monaco", 122,"MC"),
	Mongolia("Mongolia", 123,"MN"),
	Morocco("Morocco", 124,"MA"),
	Mozambique("Mozambique", 125,"MZ"),
	Myanmar("Myanmar", 126,"MM"),
	Namibia("Namibia", 127,"NA"),
	Nauru("Nauru", 128,"NR"),
	Nepal("Nepal", 129,"NP"),
	New_Zealand("New Zealand", 130,"NZ"),
	Nicaragua("Nicaragua", 131,"NI"),
	Niger("Niger", 132,"NE"),
	Nigeria("Nigeria", 134,"NG"),
	Niue("Niue", 135,"NU"),
	Oman("Oman", 136,"OM"),
	Pakistan("Pakistan", 138,"PK"),
	Palau("Palau", 139,"PW"),
	Panama("Panama", 140,"PA"),
	Papua_New_Guinea("Papua New Guinea", 141,"PG"),
	Paraguay("Paraguay", 143,"PY"),
	Peru("Peru", 144,"PE"),
	Philippines("Philippines", 145,"PH"),
	Poland("Poland", 146,"PL"),
	Puerto_Rico("Puerto Rico", 147,"PR"),
	Qatar("Qatar", 148,"QA"),
	Moldova("Moldova", 149,"MD"),
	Romania("Romania", 150,"RO"),
	Russia("Russia", 151,"RU"),
	Rwanda("Rwanda", 152,"RW"),
	Saint_Kitts_and_Nevis("Saint Kitts and Nevis", 153,"KN"),
	Saint_Lucia("Saint Lucia", 154,"LC"),
	Samoa("Samoa", 155,"WS"),
	San_Marino("San Marino", 156,"SM"),
	Sao_Tome_and_Principe("Sao Tome and Principe", 157,"ST"),
	Saudi_Arabia("Saudi Arabia", 158,"SA"),
	Senegal("Senegal", 159,"SN"),
	Seychelles("Seychelles", 160,"SC"),
	Sierra_Leone("Sierra Leone", 161,"SL"),
	Slovakia("Slovakia", 163,"SK"),
	Slovenia("Slovenia", 164,"SI"),
	Solomon_Islands("Solomon Islands", 165,"SB"),
	Somalia("Somalia", 166,"SO"),
	South_Africa("South Africa", 167,"ZA"),
	Sri_Lanka("Sri Lanka", 169,"LK"),
	Sudan("Sudan", 170,"SD"),
	Suriname("Suriname", 171,"SR"),
	Swaziland("Swaziland", 172,"SZ"),
	Syria("Syria", 173,"SY"),
	Taiwan("Taiwan", 174,"TW"),
	Tajikistan("Tajikistan", 175,"TJ"),
	Tanzania("Tanzania", 176,"TZ"),
	Thailand("Thailand", 177,"TH"),
	Togo("Togo", 178,"TG"),
	Tonga("Tonga", 179,"TO"),
	Trinidad_and_Tobago("Trinidad and Tobago", 180,"TT"),
	Tunisia("Tunisia", 181,"TN"),
	Turkey("Turkey", 182,"TR"),
	Turkmenistan("Turkmenistan", 183,"TM"),
	Tuvalu("Tuvalu", 184,"TV"),
	Uganda("Uganda", 185,"UG"),
	Ukraine("Ukraine", 186,"UA"),
	United_Arab_Emirates("United Arab Emirates", 187,"AE"),
	Uruguay("Uruguay", 188,"UY"),
	Uzbekistan("Uzbekistan", 189,"UZ"),
	Vanuatu("Vanuatu", 190,"VU"),
	Venezuela("Venezuela", 191,"VE"),
	Vietnam("Vietnam", 192,"VN"),
	Western_Sahara("Western Sahara", 193,"EH"),
	Yemen("Yemen", 194,"YE"),
	Serbia("Serbia", 195,"RS"),
	Zambia("Zambia", 196,"ZM"),
	Zimbabwe("Zimbabwe", 197,"ZW"),
	Croatia("Croatia", 198,"HR"),
	Bosnia_and_Herzegovina("Bosnia and Herzegovina", 199,"BA"),
	/**
	 * Scotland repeats Grenada's code GD; because Grenada is declared first, a code-only lookup of
	 * GD yields Grenada, and only the id 200 selects Scotland.
	 */
	Scotland("Scotland", 200,"GD");

	private String display;
	private String shortCode;
	private int previousHighlightId;

	public String shortCode()
	{
		return shortCode;
	}
	public String getShortCode()
	{
		return shortCode;
	}
	/**
	 * Display and id go through their setters while the code is assigned directly, and no setter
	 * exists for the code.
	 */
	Country(String display,int previousHighlightId,String shortCode)
	{
		setDisplay(display);
		setPreviousHighlightId(previousHighlightId);
		this.shortCode=shortCode;
	}
	/**
	 * Scans constants in declaration order and returns the first whose code equals the argument,
	 * so with a shared code the earlier constant wins; an unknown code or null returns null, since
	 * equals on a non-null code is false for null.
	 */
	public static Country fromShortCode(String shortCode) {
		for(Country country:values()){
			if(country.shortCode.equals(shortCode))
				return country;
		}
		return null;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public int getPreviousHighlightId() {
		return previousHighlightId;
	}
	public void setPreviousHighlightId(int previousHighlightId) {
		this.previousHighlightId = previousHighlightId;
	}


	/**
	 * Writes a JSON null for a null constant, otherwise an object such as
	 * {"id":1,"shortCode":"US","display":"United States"} for United_States.
	 */
	public static class Serializer extends JsonSerializer<Country> {
		@Override
		public void serialize(Country country, JsonGenerator jgen, SerializerProvider provider)
				throws IOException, JsonProcessingException {
			if (country == null)
				jgen.writeNull();
			else{
				jgen.writeStartObject();
				jgen.writeNumberField("id", country.getPreviousHighlightId());
				jgen.writeStringField("shortCode", country.shortCode());
				jgen.writeStringField("display", country.getDisplay());
				jgen.writeEndObject();
			}
		}

	}

	/**
	 * Accepts a JSON null or an object whose shortCode and id fields are read and other fields
	 * passed over; any other token leaves the defaults in place, so only the code-only fallback
	 * runs.
	 */
	public static class Deserializer extends JsonDeserializer<Country> {
		@Override
		public Country deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			if(jp.getCurrentToken() == JsonToken.VALUE_NULL){
				return null;
			}
				// With these defaults an absent id matches no constant's id, so a shared code
				// reaches the fallback: {"shortCode":"GD"} yields Grenada, and an absent code
				// matches nothing, since every code has two letters.
				String shortCode="";
				int id=-1;
				if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						// The current name is the field name both on the name token and on its
						// value token, so this assigns twice, first the text shortCode itself,
						// then the value, which is the one kept.
						if(jp.getCurrentName().equals("shortCode"))
							shortCode=jp.getText();
						// The numeric check keeps the name token, whose text is not a number, away
						// from getIntValue, so only the value is read.
						if(jp.getCurrentName().equals("id") && jp.getCurrentToken().isNumeric())
							id=jp.getIntValue();
					}
				}
				// A code that two constants share (Scotland and Grenada) is told apart by the id.
				for(Country country:values()){
					// Trace: {"shortCode":"GD","id":200} matches Scotland here, while
					// {"shortCode":"GD","id":76} matches Grenada.
					if(country.shortCode.equals(shortCode) && country.previousHighlightId==id)
						return country;
				}
				// Reached when no constant matches both values, such as a stale or missing id; the
				// code alone then decides, so {"shortCode":"FR","id":0} gives France.
				return Country.fromShortCode(shortCode);
		}

	}
}
