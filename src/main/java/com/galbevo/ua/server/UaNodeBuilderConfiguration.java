/*
 * Declares how a node builder looks up the InstantiationStrategy for an instance declaration. The
 * caller packs the declaration, the namespace table and the declaration hierarchy into one
 * search-parameters object and passes it to getInstantiationStrategy.
 */
package com.galbevo.ua.server;

import org.opcfoundation.ua.common.NamespaceTable;

public interface UaNodeBuilderConfiguration {

	public static final class InstantiationStrategySearchParameters {
		private final InstanceDeclaration[] hierarchy;
		private final InstanceDeclaration instanceDeclaration;
		private final NamespaceTable namespaceTable;

		/**
		 * The hierarchy array is stored and later returned as given, without a copy.
		 */
		public InstantiationStrategySearchParameters(InstanceDeclaration id, NamespaceTable namespaceTable, InstanceDeclaration[] hierarchy) {
			this.instanceDeclaration = id;
			this.namespaceTable = namespaceTable;
			this.hierarchy = hierarchy;
		}

		public final InstanceDeclaration[] getHierarchy() {
			return hierarchy;
		}

		public final InstanceDeclaration getInstanceDeclaration() {
			return instanceDeclaration;
		}

		public final NamespaceTable getNamespaceTable() {
			return namespaceTable;
		}

	}

	/**
	 * One DefaultInstantiationStrategy instance, shared by every user of this constant.
	 */
	public static final InstantiationStrategy DEFAULT_INSTANTIATION_STRATEGY = new DefaultInstantiationStrategy();

	/**
	 * Get InstantiationStrategy associated with instance declaration given as a parameter
	 * 
	 * @param parameters
	 * @return the InstantiationStrategy to use
	 */
	InstantiationStrategy getInstantiationStrategy(InstantiationStrategySearchParameters parameters);

}
