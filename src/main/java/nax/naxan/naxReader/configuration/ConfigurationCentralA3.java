/*
 * Reuses the whole configuration screen unchanged under a separate activity class.
 */
package nax.naxan.naxReader.configuration;

public class ConfigurationCentralA3 extends ConfigurationCentral
								  
{

  
  
	
	
}
