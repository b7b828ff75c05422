/*
 * Converts the config's dataSources JSON array into a map of DataSource objects keyed by id.
 * parseDataSources hands each array entry to parseFromJson. That method reads the required
 * identity and field data, then the optional settings, the type-specific settings and the
 * relationships. Entries with id -1 or -2 then receive extra fields. After the array, a
 * credit-card data source with id -6, defined in code, is added to the same map on every call.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceBindingSettings;
import com.solrafen.snappii.database.DataSourceCommonSettings;
import com.solrafen.snappii.database.DataSourceExternalDbSettings;
import com.solrafen.snappii.database.DataSourceGeotrackingDynamoDbSettings;
import com.solrafen.snappii.database.DataSourceGeotrackingSettings;
import com.solrafen.snappii.database.DataSourceWebServiceSettings;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSourceParser {
	/**
	 * The argument must be a JSON array of objects. Duplicate ids keep the last source put, and
	 * because the credit-card source is put after the loop, it replaces any parsed source that
	 * also has id -6.
	 */
	public static Map<Integer, DataSource> parseDataSources(JsonElement rootJsonData) {
		JsonArray dataSourcesJsonArray = rootJsonData.getAsJsonArray();
		Map<Integer, DataSource> dataSources = new HashMap<Integer, DataSource>();
		for (int i = 0; i < dataSourcesJsonArray.size(); i++) {
			JsonObject dataSourceJson = dataSourcesJsonArray.get(i).getAsJsonObject();
			DataSource dataSource = parseFromJson(dataSourceJson);
			// The added fields are put by id into the parsed source's field map, so they replace
			// any parsed fields with the ids date, reportContentTypeEnum or appDbId.
			if (dataSource.getId() == -1) {  // add report fields
				DataField date = new DataField();
				date.setId("date");
				date.setName("date");
				date.setFieldType("date");
				dataSource.getFields().put(date.getId(), date);

				DataField reportContentTypeEnum = new DataField();
				reportContentTypeEnum.setId("reportContentTypeEnum");
				reportContentTypeEnum.setName("Report type");
				reportContentTypeEnum.setFieldType("enum");
				// The enum choices are the titles of the PDF and XLS report types, in that order.
				// This field is searchable but not sortable.
				reportContentTypeEnum.setEnumValues(Arrays.asList(SharedReport.Type.PDF.getTitle(), SharedReport.Type.XLS.getTitle()));
				reportContentTypeEnum.setSearchable(true);
				reportContentTypeEnum.setSortable(false);
				dataSource.getFields().put(reportContentTypeEnum.getId(), reportContentTypeEnum);

				DataField appDbId = new DataField();
				appDbId.setId("appDbId");
				appDbId.setName("appDbId");
				appDbId.setFieldType("numeric");
				dataSource.getFields().put(appDbId.getId(), appDbId);

				// When a parsed reportContentType field is present, it is made non-searchable,
				// while the added enum field above is searchable.
				DataField reportContentType = dataSource.getFields().get("reportContentType");
				if (reportContentType != null) {
					reportContentType.setSearchable(false);
				}
			} else if (dataSource.getId() == -2) { // add reference fields
				// These two numeric fields get ids and types only, with no display names.
				DataField referenceDataSource = new DataField();
				referenceDataSource.setId("referenceDataSource");
				referenceDataSource.setFieldType("numeric");
				dataSource.getFields().put(referenceDataSource.getId(), referenceDataSource);

				DataField referenceRowPrimaryKey = new DataField();
				referenceRowPrimaryKey.setId("referenceRowPrimaryKey");
				referenceRowPrimaryKey.setFieldType("numeric");
				dataSource.getFields().put(referenceRowPrimaryKey.getId(), referenceRowPrimaryKey);
			}

			dataSources.put(dataSource.getId(), dataSource);
		}

		// Built in code rather than read from JSON. Its dataId matches its id of -6, its scope is
		// local, and its time zone offset is 0.
		DataSource creditCardDataSource = new DataSource();
		creditCardDataSource.setName("creditCards");
		creditCardDataSource.setId(-6);
		creditCardDataSource.setType(DataSource.Type.SPREADSHEET);
		creditCardDataSource.setRelationships(new ArrayList<Relationship>());

		DataSourceCommonSettings dsSettings = new DataSourceCommonSettings();
		dsSettings.setCacheMode("pulledData");
		dsSettings.setDataId(-6);
		dsSettings.setScope(DataSource.Scope.LOCAL);
		dsSettings.setTimeZone(0);

		creditCardDataSource.setCommonSettings(dsSettings);

		// Fourteen fields keyed by id. snappii_primary_key is the only one flagged as the primary
		// key, and Brand is the only image field.
		Map<String, DataField> fields = new HashMap<String, DataField>();

		DataField primaryKey = new DataField();
		primaryKey.setName("snappii_primary_key");
		primaryKey.setId("snappii_primary_key");
		primaryKey.setFieldType("numeric");
		primaryKey.setPrimaryKey(true);
		fields.put(primaryKey.getId(), primaryKey);

		DataField stripeId = new DataField();
		stripeId.setName("Stripe Id");
		stripeId.setId("StripeId");
		stripeId.setFieldType("text");
		fields.put(stripeId.getId(), stripeId);

		DataField cardNumber = new DataField();
		cardNumber.setName("Card number");
		cardNumber.setId("Number");
		cardNumber.setFieldType("text");
		fields.put(cardNumber.getId(), cardNumber);

		DataField brand = new DataField();
		brand.setName("Brand");
		brand.setId("Brand");
		brand.setFieldType("image");
		fields.put(brand.getId(), brand);

		DataField expYear = new DataField();
		expYear.setName("Exp year");
		expYear.setId("ExpYear");
		expYear.setFieldType("text");
		fields.put(expYear.getId(), expYear);

		DataField expMonth = new DataField();
		expMonth.setName("Exp month");
		expMonth.setId("ExpMonth");
		expMonth.setFieldType("text");
		fields.put(expMonth.getId(), expMonth);

		DataField cvcCode = new DataField();
		cvcCode.setName("Cvc");
		cvcCode.setId("CvcCode");
		cvcCode.setFieldType("text");
		fields.put(cvcCode.getId(), cvcCode);

		DataField addressLine1 = new DataField();
		addressLine1.setName("Address line 1");
		addressLine1.setId("AddressLine1");
		addressLine1.setFieldType("text");
		fields.put(addressLine1.getId(), addressLine1);

		DataField addressLine2 = new DataField();
		addressLine2.setName("Address line 2");
		addressLine2.setId("AddressLine2");
		addressLine2.setFieldType("text");
		fields.put(addressLine2.getId(), addressLine2);

		DataField addressCity = new DataField();
		addressCity.setName("Address city");
		addressCity.setId("AddressCity");
		addressCity.setFieldType("text");
		fields.put(addressCity.getId(), addressCity);

		DataField addressState = new DataField();
		addressState.setName("Address state");
		addressState.setId("AddressState");
		addressState.setFieldType("text");
		fields.put(addressState.getId(), addressState);

		DataField addressCountry = new DataField();
		addressCountry.setName("Address country");
		addressCountry.setId("AddressCountry");
		addressCountry.setFieldType("text");
		fields.put(addressCountry.getId(), addressCountry);

		DataField addressZip = new DataField();
		addressZip.setName("Address zip");
		addressZip.setId("AddressZip");
		addressZip.setFieldType("text");
		fields.put(addressZip.getId(), addressZip);

		DataField cardholderName = new DataField();
		cardholderName.setName("Cardholder name");
		cardholderName.setId("CardholderName");
		cardholderName.setFieldType("text");
		fields.put(cardholderName.getId(), cardholderName);

		creditCardDataSource.setFields(fields);
		dataSources.put(creditCardDataSource.getId(), creditCardDataSource);

		return dataSources;
	}

	/**
	 * type, guid, id, name and fields are required, since a missing key makes get return null and
	 * the following call throw. status, settings and relationships are optional.
	 */
	private static DataSource parseFromJson(JsonObject rootDataSourceJson) {
		DataSource dataSource = new DataSource();

		JsonElement jsonElement;

		jsonElement = rootDataSourceJson.get("type");
		dataSource.setType(DataSource.Type.fromValue(jsonElement.getAsString()));

		jsonElement = rootDataSourceJson.get("guid");
		dataSource.setGuid(jsonElement.getAsString());

		jsonElement = rootDataSourceJson.get("id");
		dataSource.setId(jsonElement.getAsInt());

		jsonElement = rootDataSourceJson.get("name");
		dataSource.setName(jsonElement.getAsString());

		jsonElement = rootDataSourceJson.get("status");
		if(jsonElement != null) {
			dataSource.setStatus(jsonElement.getAsString());
		}


		// Fields are keyed by their parsed id, so two fields with the same id keep the last one.
		JsonArray fieldsJsonArray = rootDataSourceJson.get("fields").getAsJsonArray();
		Map<String, DataField> fields = new HashMap<String, DataField>();
		for (JsonElement fieldJson : fieldsJsonArray) {
			DataField field = DataField.parseFromJson(fieldJson.getAsJsonObject());
			fields.put(field.getId(), field);
		}
		dataSource.setFields(fields);

		jsonElement = rootDataSourceJson.get("settings");
		if (jsonElement != null) {
			JsonObject rootSettingsJson = jsonElement.getAsJsonObject();


			jsonElement = rootSettingsJson.get("common");
			if (jsonElement != null) {
				dataSource.setCommonSettings(DataSourceCommonSettings.ParseFromJson(jsonElement.getAsJsonObject()));
			}

			// categoryBinding may be a single object or an array of objects, and either becomes a
			// list. Any other JSON kind still sets an empty list.
			jsonElement = rootSettingsJson.get("categoryBinding");
			if (jsonElement != null) {
				List<DataSourceBindingSettings> bindings = new ArrayList<DataSourceBindingSettings>();
				if (jsonElement.isJsonObject()) {
					bindings.add(DataSourceBindingSettings.ParseFromJson(jsonElement.getAsJsonObject()));
				} else if (jsonElement.isJsonArray()) {
					JsonArray bindingsJsonArray = jsonElement.getAsJsonArray();
					for (int i = 0; i < bindingsJsonArray.size(); i++) {
						bindings.add(DataSourceBindingSettings.ParseFromJson(bindingsJsonArray.get(i).getAsJsonObject()));
					}
				}

				dataSource.setBindingSettings(bindings);
			}

			// The type-specific step runs only when settings exists. The two geotracking types
			// read their value from the data source object itself rather than from settings, and
			// they require it. The web service and external DB types read optional sub-objects of
			// settings.
			switch (dataSource.getType()) {
				case GEOTRACKING:
					DataSourceGeotrackingSettings settingGeo = new DataSourceGeotrackingSettings();
					jsonElement = rootDataSourceJson.get("DynamoDataSourceId");
					int dynamoDataSourceId = jsonElement.getAsInt();
					settingGeo.setDynamoDataSourceId(dynamoDataSourceId);

					dataSource.setGeotrackingSettings(settingGeo);
					break;
				case GEOTRACKING_DYNAMO_DB:
					DataSourceGeotrackingDynamoDbSettings settings = new DataSourceGeotrackingDynamoDbSettings();
					jsonElement = rootDataSourceJson.get("DynamoTableName");
					settings.setTableName(jsonElement.getAsString());

					dataSource.setGeotrackingDynamoDbSettings(settings);
					break;
				case WEB_SERVICE:
					jsonElement = rootSettingsJson.get("webServiceSettings");
					if (jsonElement != null) {
						dataSource.setWebSettings(DataSourceWebServiceSettings.ParseFromJson(jsonElement.getAsJsonObject()));
					}
					break;
				case EXTERNAL_DB:
					jsonElement = rootSettingsJson.get("extDbSettings");
					if (jsonElement != null) {
						dataSource.setExtDbSettings(DataSourceExternalDbSettings.parse(jsonElement.getAsJsonObject()));
					}
					break;
				default:
					break;
			}
		}
		// without "relationships" the data source keeps its empty list
		jsonElement = rootDataSourceJson.get("relationships");
		if (jsonElement != null) {
			// Relationships are parsed in array order, and each element must be a JSON object.
			List<Relationship> relationshipList = new ArrayList<Relationship>();
			JsonArray relationshipsJsonArray = jsonElement.getAsJsonArray();
			for (int i = 0; i < relationshipsJsonArray.size(); i++) {
				relationshipList.add(Relationship.parseFromJson(relationshipsJsonArray.get(i).getAsJsonObject()));
			}
			dataSource.setRelationships(relationshipList);
		}

		return dataSource;
	}


}
