package com.zendeza.jaas.ftress.authorisation;

import com.zendeza.jaas.constants.JaasLoginModuleConstants;
import com.zendeza.jaas.exceptions.JaasModuleException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Maps a resource key to a permission class, action names and parameter positions. These come from
 * comma-separated property values, and the property keys may be literal or regular-expression
 * patterns.
 */
public class JAASPermissionMapper {

	private Logger logger = Logger.getLogger("JLM");
	
	private java.util.Properties properties = null;
	private java.util.Set<Object> allKeysSet = null;
	private Properties transactionsMap;

	
	// Constructor
	public JAASPermissionMapper(java.util.Properties properties) {
		
		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper");
		
		this.properties = properties;
		// The keySet of a Properties is a view backed by the table, so keys added to properties
		// later are seen by getMappingKey. A null properties throws NullPointerException here.
		this.allKeysSet = this.properties.keySet();
		this.transactionsMap  = new Properties();
		try {
			// transaction.properties is optional. Without it transactionsMap stays empty and
			// action values from saveParams pass through untranslated.
			InputStream propStream = JAASPermissionMapper.class.getClassLoader().getResourceAsStream("transaction.properties");
			if(propStream!=null){
				try {
					transactionsMap.load(propStream);
				} finally {
					propStream.close();
				}
			}else{
				logger.debug("no transaction.properties was found... ");
			}
		} catch (IOException e) {
			logger.debug("If file not found ..." + e.getMessage());
		}
	}

	/**
	 * This method returns the permission class mapped for the key
	 */
	public String[] getPermissionClass(String key) throws JaasModuleException {

		if (logger.isDebugEnabled()) {
			logger.debug("JAASPermissionMapper.getPermissionClass");
			logger.debug("JAASPermissionMapper.getPermissionClass : Key : " + key);
		}
		
		String[] permissionClassName = new String[1];
		String newMappedKey = null;
		String keySeparator;

		// Determine whether dots are used to separate keys
		// otherwise assume slashes
		if ((key.indexOf("/") != -1))
			keySeparator = "/";
		else
			keySeparator = ".";

		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper.getPermissionClass : Calling getMappingKey...");
		newMappedKey = getMappingKey(key, keySeparator);

		if (newMappedKey != null)
		{
			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getPermissionClass : Permisssion Key value = " + newMappedKey);

			try
			{		
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getPermissionClass : Calling getkeyStrValue...");
				// Position 4 of the value holds the permission class name. A missing field or
				// property gives null, which falls back to DefaultPermission.
				permissionClassName = getkeyStrValue(newMappedKey, JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_PERMISSION_CLASS_PROP_INDEX);
			}
			catch (NullPointerException npe)
			{
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getPermissionClass : Class name is null");
				permissionClassName[0] = null;
			}
				
			if (permissionClassName[0] == null)
			{
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getPermissionClass : Retrieving default permission class");
				permissionClassName[0] = properties.getProperty(JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_DEFAULT_PERMISSION_CLASS);
			} 

			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getPermissionClass : Permisssion class name = " + permissionClassName);
			return permissionClassName;
		}
		
		JaasModuleException jme = new JaasModuleException();
		jme.setReason("Could not map resource to permission");
		jme.setAction("Check URLMappings.properties file" + "Contact Administator");
		jme.setErrorCode(JaasModuleException.COULD_NOT_MAP_RESOURCE_TO_PERMISSION);
					
		// log the exception details for error reporting
		logger.error("JAASPermissionMapper.getPermissionClass : Reason: Could not map resource to permission");
		logger.error("JAASPermissionMapper.getPermissionClass : Stack trace: ", jme);
		
		throw jme;
		
	}


	/**
	 * This method returns the index position of the function selector parameter in the permission.
	 * The resource string is scanned to find one of the matching keys in the properties file.
	 * For Example, if the folder param in docbase,folder,action is mapped then 
	 * a value of 2 would be returned such that folder is the 2nd param.
	 */
	public int[] getFunctionSelectorParameterIndex(String key) throws JaasModuleException {

		if (logger.isDebugEnabled())
		{
			logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex");
			logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex : Key = " + key);
		}	 
		
		String[] functionSelectorParameterIndex = new String[1]; 
		String newMappedKey = null;
		String keySeparator;
		
		// Determine whether dots are used to separate keys
		// otherwise assume slashes
		if ((key.indexOf("/") != -1))
			keySeparator = "/";
		else
			keySeparator = ".";
		
		try
		{
			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex : Calling getkeyStrValue...");

			// pass the list name and the param name to search for,
			// this is done by the 1
			functionSelectorParameterIndex = getkeyStrValue(key, JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_FUNCTION_SELECTOR_PROP_INDEX);
		}
		catch (NullPointerException npe) 
		{
			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex : Calling getMappingKey...");
			newMappedKey = getMappingKey(key, keySeparator);


			if (newMappedKey != null)
			{
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex : Permisssion Key value = "
								+ newMappedKey);
				
				try
				{		
					if (logger.isDebugEnabled())
						logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex : Calling getkeyStrValue...");
					functionSelectorParameterIndex = getkeyStrValue(newMappedKey, JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_FUNCTION_SELECTOR_PROP_INDEX);
				}
				catch (NullPointerException npe1)
				{
					if (logger.isDebugEnabled())
						logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex : funcSelParamIndex is null");
					// The failed assignment left the initial one-element array, so its single slot
					// is cleared and becomes -32767 below.
					functionSelectorParameterIndex[0] = null;
				}
				
			}
			else
			{
				JaasModuleException jme = new JaasModuleException();
				jme.setReason("Could not map resource to permission");
				jme.setAction("Check URLMappings.properties file" + "Contact Administator");
				jme.setErrorCode(JaasModuleException.COULD_NOT_MAP_RESOURCE_TO_PERMISSION);
							
				// log the exception details for error reporting
				logger.error("JAASPermissionMapper.getPermissionClass : Reason: Could not map resource to permission");
				logger.error("JAASPermissionMapper.getPermissionClass : Stack trace: ", jme);
				
				throw jme;
			}
		}
	

		int[] indexArr = null;
		//Convert string to int
		if(functionSelectorParameterIndex!=null){
			indexArr = new int[functionSelectorParameterIndex.length];
			// -32767 marks a missing index, as for an allow entry, which has no fields. Callers
			// only use entries greater than zero, so such entries are skipped there.
			for(int i=0;i<functionSelectorParameterIndex.length;i++){
				if(functionSelectorParameterIndex[i] != null && !"allow".equals(functionSelectorParameterIndex[i]))
					indexArr[i] = Integer.parseInt(functionSelectorParameterIndex[i]);
				else
					indexArr[i] = -32767;
			}
		} 
		else
		{
			indexArr = new int[1];
			indexArr[0] = -32767;
		}
		

		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper.getFunctionSelectorParameterIndex : " 
						+ "Function Selector Index [0] value = "
						+ indexArr[0]);
		
		return indexArr;
	}

	/**
	 * This method returns the starting index of the param name associated with the resource
	 * in the property file. It scans the resource and checks one of the keys in the file
	 * matches the resource. For example in docbase,folder,action the docbase param is 
	 * mapped would be a value of 1 such that docbase is the 1 param.
	 */
	public int[] getResourceParameterIndex(String key) throws JaasModuleException {

		if (logger.isDebugEnabled())
		{
			logger.debug("JAASPermissionMapper.getResourceParameterIndex");
			logger.debug("JAASPermissionMapper.getResourceParameterIndex : Key = " + key);
		}	 
		
		String[] resourceParamNameIndex = new String[1];
		String newMappedKey = null;
		String keySeparator;

		// Determine whether dots are used to separate keys
		// otherwise assume slashes
		if ( (key.indexOf("/") != -1) )
			keySeparator = "/";
		else
			keySeparator = ".";
		
		
		try
		{
			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getResourceParameterIndex : Calling getkeyStrValue...");

			// pass the list name and the param name to search for
			resourceParamNameIndex = getkeyStrValue(key, JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_RESOURCE_PARAMETER_PROP_INDEX);
		}
		catch (NullPointerException npe) 
		{
			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getResourceParameterIndex : Calling getMappingKey...");
			newMappedKey = getMappingKey(key, keySeparator);

			if (newMappedKey != null)
			{
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getResourceParameterIndex : Permisssion Key value = " 
								+ newMappedKey);

				try
				{		
					if (logger.isDebugEnabled())
						logger.debug("JAASPermissionMapper.getResourceParameterIndex : Calling getkeyStrValue...");
					resourceParamNameIndex = getkeyStrValue(newMappedKey, JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_RESOURCE_PARAMETER_PROP_INDEX);
				}
				catch (NullPointerException npe1)
				{
					if (logger.isDebugEnabled())
						logger.debug("JAASPermissionMapper.getResourceParameterIndex : resource parameter index is null");
					// The failed assignment left the initial one-element array, so its single slot
					// is cleared and becomes -32767 below.
					resourceParamNameIndex[0] = null;
				}
				
			}
			else
			{
				JaasModuleException jme = new JaasModuleException();
				jme.setReason("Could not map resource to permission");
				jme.setAction("Check URLMappings.properties file" + "Contact Administator");
				jme.setErrorCode(JaasModuleException.COULD_NOT_MAP_RESOURCE_TO_PERMISSION);
							
				// log the exception details for error reporting
				logger.error("JAASPermissionMapper.getPermissionClass : Reason: Could not map resource to permission");
				logger.error("JAASPermissionMapper.getPermissionClass : Stack trace: ", jme);
				
				throw jme;
			}
		}
		
		int[] indexArr = null;
		//Convert string to int
		if(resourceParamNameIndex!=null){
			indexArr = new int[resourceParamNameIndex.length];
			for(int i=0;i<resourceParamNameIndex.length;i++){
				if(resourceParamNameIndex[i] != null && !"allow".equals(resourceParamNameIndex[i]))
					indexArr[i] = Integer.parseInt(resourceParamNameIndex[i]);
				else
					indexArr[i] = -32767;
			}
		} 
		else
		{
			indexArr = new int[1];
			indexArr[0] = -32767;
		}

		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper.getResourceParameterIndex : "
						+ "JAASPermissionMapper: Resource Param [0] value : "
						+ indexArr[0]);


		return indexArr;
	}

	/**
	 * This method returns the action name mapped for the key. If no action name
	 * is mapped, the mapping key is used instead.
	 */
	public String[] getActionNames(String key) throws JaasModuleException {

		if (logger.isDebugEnabled())
		{
			logger.debug("JAASPermissionMapper.getActionNames");
			logger.debug("JAASPermissionMapper.getActionNames : Key = " + key);
		}	 
		
		String[] actionName = new String[1];
		String newMappedKey = null;
		String keySeparator;
		

		// Determine whether dots are used to separate keys
		// otherwise assume slashes
		if ( (key.indexOf("/") != -1) )
			keySeparator = "/";
		else
			keySeparator = ".";
		
		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper.getActionNames : Calling getkeyStrValue...");
		newMappedKey = getMappingKey(key, keySeparator);

		if (newMappedKey != null)
		{
			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getActionNames : Permisssion Key value = " + newMappedKey);

			try
			{		
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getActionNames : Calling getkeyStrValue...");
				// Position 3 holds the action name. When that field is missing, the mapped key
				// itself is used as the action.
				actionName = getkeyStrValue(newMappedKey, JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_ACTION_NAME_PROP_INDEX);
				if (actionName[0] == null)
				{
					if (logger.isDebugEnabled())
						logger.debug("JAASPermissionMapper.getActionNames : actionName is null");
					if (logger.isDebugEnabled())
						logger.debug("JAASPermissionMapper.getActionNames : Setting actionName = newMappedKey");
					actionName[0] = newMappedKey;
				}
			}
			catch (NullPointerException npe)
			{
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getActionNames : actionName is null ");
				actionName[0] = null;
			}
			
			if (actionName[0] == null)
			{
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getActionNames : actionName is null");
				if (logger.isDebugEnabled())
					logger.debug("JAASPermissionMapper.getActionNames : Setting actionName = propKey");

				// Reaching here means getkeyStrValue threw NullPointerException for the mapped
				// key. Slash keys then fail, dot keys use the raw key as the action, and a key
				// with neither keeps a null action.
				if (key.indexOf("/") != -1)
				{
					JaasModuleException jme = new JaasModuleException();
					jme.setReason("Could not map resource to permission");
					jme.setAction("Check URLMappings.properties file" + "Contact Administator");
					jme.setErrorCode(JaasModuleException.COULD_NOT_MAP_RESOURCE_TO_PERMISSION);
								
					// log the exception details for error reporting
					logger.error("JAASPermissionMapper.getPermissionClass : Reason: Could not map resource to permission");
					logger.error("JAASPermissionMapper.getPermissionClass : Stack trace: ", jme);
					
					throw jme;
				}
				else if (key.indexOf(".") != -1)
					actionName[0] = key;
			}

			if (logger.isDebugEnabled())
				logger.debug("JAASPermissionMapper.getActionNames : Action Name value = " + actionName);
				
			return actionName;
		}
		
		JaasModuleException jme = new JaasModuleException();
		jme.setReason("Could not map resource to permission");
		jme.setAction("Check URLMappings.properties file" + "Contact Administator");
		jme.setErrorCode(JaasModuleException.COULD_NOT_MAP_RESOURCE_TO_PERMISSION);
					
		// log the exception details for error reporting
		logger.error("JAASPermissionMapper.getPermissionClass : Reason: Could not map resource to permission");
		logger.error("JAASPermissionMapper.getPermissionClass : Stack trace: ", jme);
		
		throw jme;
	}


	/**
	 * This method returns the value of the key from the key string
	 */
	private String getPropValue(String propKeyStr, int propKeyIndex) {

		if (logger.isDebugEnabled())
		{
			logger.debug("JAASPermissionMapper.getPropValue");
			logger.debug("JAASPermissionMapper.getPropValue : Property string = " + propKeyStr);
			logger.debug("JAASPermissionMapper.getPropValue : index = " + propKeyIndex);
		}
		
		String propKeyValue = new String();
		// A null propKeyStr makes the StringTokenizer constructor throw NullPointerException.
		// getkeyStrValue and getParameterFromPropertyKey rely on that to detect a missing
		// property.
		StringTokenizer propTokens = new StringTokenizer(propKeyStr, ",");

		// If the number of tokens is eq or more than propKeyIndex.
		if (propTokens.countTokens() >= propKeyIndex)
		{
			// Fields are 1-based: for "a,b,c" and index 2 the loop skips one token and "b" is
			// returned.
			for (int count = 1; count < propKeyIndex; count++)
			{
				if (propTokens.hasMoreElements())
					propTokens.nextToken();
			}
			propKeyValue = propTokens.nextToken();
		}
		else
		{
			// With too few fields, positions 3 and 4 give null so callers can fall back to a
			// default. Any other position gives the string "Exception", which Integer.parseInt in
			// the index getters rejects with NumberFormatException.
			switch (propKeyIndex)
			{
				case JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_ACTION_NAME_PROP_INDEX: propKeyValue = null;
						break;
				
				case JaasLoginModuleConstants.JAAS_PERMISSION_MAPPER_PERMISSION_CLASS_PROP_INDEX: propKeyValue = null;
						break;
										
				default: propKeyValue = "Exception";
						logger.error("JAASPermissionMapper: getPropValue: Key value could not be fetched ");
						break;
			}
		}
				
		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper.getPropValue : Key value fetched = " + propKeyValue);
		
		return propKeyValue;
	}


	/**
	 * This method returns value of the parameter "param" from
	 * the property key.It checks and returns value of each list 
	 * associated with the property key.
	 */
	private String[] getParameterFromPropertyKey(String propKey, int paramNameIndx)
												throws java.lang.NullPointerException {
		
		if (logger.isDebugEnabled())
		{
			logger.debug("JAASPermissionMapper.getParameterFromPropertyKey");
			logger.debug("JAASPermissionMapper.getParameterFromPropertyKey : Property key = " + propKey);
			logger.debug("JAASPermissionMapper.getParameterFromPropertyKey : paramNameIndx = " + paramNameIndx);
		}
		
		java.util.List keyParametersList = new java.util.ArrayList();
		
		String propValue = null;
		StringBuffer lengthStrBuffer = new StringBuffer();
		lengthStrBuffer.append(propKey + ".0");
		String propKeyLengthStr = properties.getProperty(lengthStrBuffer.toString());
		// Lists are stored as propKey.0, propKey.1 and so on. A missing propKey.0 makes
		// getPropValue throw NullPointerException here, outside the try, so it reaches the caller.
		propValue = getPropValue(propKeyLengthStr, paramNameIndx);
		keyParametersList.add(propValue);
		
		int parameterSeq = 1;

		// reads propKey.1, propKey.2, ... until a missing entry ends the loop with a NullPointerException
		try	
		{
			while (true)
			{
				// Only the numeric suffix after the last dot is replaced, so "a.b.0" becomes
				// "a.b.1"; the digits never contain a dot.
				lengthStrBuffer.replace(lengthStrBuffer.lastIndexOf(".")+1,
										lengthStrBuffer.length(),
										Integer.toString(parameterSeq));
				propKeyLengthStr = properties.getProperty(lengthStrBuffer.toString());
				propValue = getPropValue(propKeyLengthStr, paramNameIndx);
				keyParametersList.add(propValue);
				parameterSeq++;
			}
		}
		catch(java.lang.NullPointerException npe)
		{
			String[] resourceParameters = new String[keyParametersList.size()];
			keyParametersList.toArray(resourceParameters);
			return resourceParameters;
		}
	}


	/** 
	 * This method returns parameter value for any key.
	 * It checks any special parameter is required for key 
	 * or using default value is enough.
	 */
	private String[] getkeyStrValue(String propKey, int paramNameIndx)
									throws java.lang.NullPointerException {
	
		if (logger.isDebugEnabled())
		{
			logger.debug("JAASPermissionMapper.getkeyStrValue");
			logger.debug("JAASPermissionMapper.getkeyStrValue : Property Key = " + propKey);
			logger.debug("JAASPermissionMapper.getkeyStrValue : paramNameIndx = " + paramNameIndx);
		}
		
		String[] classParamName = new String[1];
		String propValue = null;

		// Determine whether dots are used to separate keys
		// otherwise assume slashes
		String keySeparator;
		if ( (propKey.indexOf("/") != -1) )
			keySeparator = "/";
		else
			keySeparator = ".";


		try {		
			 propValue = properties.getProperty(propKey);
				// A value of "allow", in any letter case, is returned as is for every position
				// instead of being split into fields.
				if ("allow".equalsIgnoreCase(propValue))
					classParamName[0] = "allow";
				else
					classParamName[0] = getPropValue(propValue, paramNameIndx);
			}
		catch(java.lang.NullPointerException npe)
		{
			// Only dot-separated keys fall back to the numbered list. Slash keys rethrow, so the
			// public callers can move on to pattern matching through getMappingKey.
			if (keySeparator.equals("."))
				return getParameterFromPropertyKey(propKey, paramNameIndx);
			else
				throw npe;
		}
			
		return classParamName;
	}


	/**
	 * This method takes the given key and tries matching it against each key
	 * in the property file, treating the property key as a pattern.
	 */
	private String getMappingKey(String key, String keySeparator) {

		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper.getMappingKey : Property key = " + key);
		
		String mappingKey = null;

		// An exact property key wins. Otherwise each loaded key is tried as a whole-string regular
		// expression after unescape. The keys come from a hash table, so when several patterns
		// match, which one wins is not fixed.
		if (properties.containsKey(key) == false) {

			for (Object obj : allKeysSet) {
				if (logger.isTraceEnabled())
					logger.trace("JAASPermissionMapper.getMappingKey : compare with loaded key = " + obj);
				String objS;
				// Keys that are not Strings are skipped.
				if (obj instanceof String) {
					objS = (String) obj;
					if (key.equals(objS)) {
						mappingKey = objS;
						break;
					}
					if ( java.util.regex.Pattern.matches(unescape(objS), key)) {
						mappingKey = objS;
						if (logger.isDebugEnabled())
							logger.debug("JAASPermissionMapper.getMappingKey : matches with " + obj);
						break;
					}
				}
			}
		} else {
			mappingKey = key;
		}
		if (logger.isDebugEnabled())
			logger.debug("JAASPermissionMapper.getMappingKey : mappingKey = " + mappingKey);

		return mappingKey;
	}
	
	
	
	public String getActionsFromFunctionSelParamIndx(String resource , String permissionAction, Object saveParams[])
			throws JaasModuleException 
	{
		int[] actionParamIndx;
		StringBuffer actionsBuffer = new StringBuffer();
		
		actionParamIndx = getFunctionSelectorParameterIndex(resource);

		if (permissionAction != null)
		{
			// The trailing comma lets the first appended value go without a leading comma, while
			// later ones add their own. Take permissionAction "read", indexes {2,3}, saveParams
			// {"x","c","y"} and no translations: the result is "read,c,y".
			actionsBuffer.append(permissionAction + ",");
		}

		boolean valueAppended = false;
		for (int i = 0; i < actionParamIndx.length; i++)
		{
			if ( actionParamIndx[i] > 0)
			{
				if(valueAppended){
					// Indexes are 1-based into saveParams, and each entry used must be a String.
					// transactionsMap replaces a value when it holds a mapping for it.
					String paramValue = (String)saveParams[actionParamIndx[i] - 1];
					String translatedValue = (String)transactionsMap.get(paramValue);
					if(translatedValue!=null){
						actionsBuffer.append("," + translatedValue);
					}else{
						actionsBuffer.append("," + paramValue);
					}
				}else{
					String paramValue = (String)saveParams[actionParamIndx[i] - 1];
					String translatedValue = (String)transactionsMap.get(paramValue);
					if(translatedValue!=null){
						actionsBuffer.append(translatedValue);
						valueAppended = true;
					}else{
						actionsBuffer.append(paramValue);
						valueAppended = true;
					}
				}
			}	
		}
		
		// If no value was appended, permissionAction is returned unchanged, null included.
		if (valueAppended)
			permissionAction = actionsBuffer.toString();

		return permissionAction;
	}
	
	
	public String getNameFromResourceSelParamIndx(String resource, Object saveParams[])
			throws JaasModuleException 
	{
		int[] resourceParamIndx = null;
		String qualifiedName = null;
		
		resourceParamIndx = getResourceParameterIndex(resource);

		int mappedPos = -1;

		// The first positive index wins. With none, or with null saveParams, the resource string
		// itself is returned as the name.
		for (int i = 0; i < resourceParamIndx.length; i++)
		{	
			if ( resourceParamIndx[i] > 0)
			{
				mappedPos = resourceParamIndx[i];
				break;
			}	
		}
		
		if(mappedPos>0){
			if (saveParams != null) {
				// Any String to be returned should come from Object Array saveParameters. 
				qualifiedName = (String)saveParams[mappedPos - 1];
			}
			else
				qualifiedName = resource;
		}
		else
		{
			qualifiedName = resource;
		}			
			
		return qualifiedName;
	}
	
	/**
	 * Un-escape a string containing a regular expression, by removing the
	 * backslashes used as escapes.
	 * 
	 * @param str
	 *            the string to process
	 * @return the unescaped string
	 */
	private String unescape(String str) {
		char[] input = str.toCharArray();
		StringBuilder out = new StringBuilder();
		boolean precededBySlash = false;
		for (char ch : input) {
			// A lone backslash is dropped and a doubled one keeps one: "a\.b" becomes "a.b" and
			// "a\\b" becomes "a\b".
			if (ch == '\\') {
				precededBySlash = !precededBySlash;
				if (precededBySlash) {
					continue;
				}
			} else {
				precededBySlash = false;
			}
			out.append(ch);
		}
		return out.toString();
	}
}
