package com.galbevo.ua.server;

/**
 * {@link UaNodeBuilderConfiguration} which joins the instantiation strategies of the
 * given configurations.
 * 
 * Joining means using the instantiation strategies of the first configuration and if 
 * that does not contain an applicable strategy, then the strategies of the next 
 * configuration, and so on.
 */
public class JoinedNodeBuilderConfiguration implements 
    UaNodeBuilderConfiguration
{
  private final UaNodeBuilderConfiguration[] configurations;
  
  public JoinedNodeBuilderConfiguration(UaNodeBuilderConfiguration... configurations)
  {
    // A null or empty array is rejected here, so the lookup loop always has at least one
    // configuration.
    if (configurations != null && configurations.length > 0)
      this.configurations = configurations;
    else
      throw new IllegalArgumentException(
          "configurations must have at least one entry (and normally should have at least 2)");
  }  
  
  @Override
  public InstantiationStrategy getInstantiationStrategy(
      InstantiationStrategySearchParameters search)
  {
    InstantiationStrategy is;
    // Configurations are tried in array order; the first non-null strategy wins and later ones are
    // not consulted.
    for (UaNodeBuilderConfiguration config : this.configurations)
      if ((is = config.getInstantiationStrategy(search)) != null)
        return is;
    // Null means no configuration offered a strategy for this search.
    return null;
  }

}
