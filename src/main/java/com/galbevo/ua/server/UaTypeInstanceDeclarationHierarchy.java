package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.nodes.UaExternalNode;
import com.galbevo.ua.server.nodes.UaTypeNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The instance declaration hierarchy of a type node.
 * <p>
 * The declarations are collected from the type and then from each of its supertypes, following
 * the forward Aggregates references to nodes that have a modelling rule. Declarations are keyed
 * by their browse path from the type, so a declaration of a subtype overrides the one of a
 * supertype with the same path, while the children of the overridden one that the subtype does
 * not declare are still taken. A node reached by several paths becomes one declaration.
 * <p>
 * Non-hierarchical references of a declaration become references to other declarations when the
 * target is in the hierarchy, and external references otherwise.
 */
public class UaTypeInstanceDeclarationHierarchy implements InstanceDeclarationHierarchy {

	/**
	 * The declaration of the type itself; it has no modelling rule.
	 */
	private static final class RootDeclaration extends InstanceDeclarationImpl {
		RootDeclaration(TemporaryInstanceDeclaration source) {
			super(source);
		}

		@Override
		public ModellingRule getModellingRule() {
			return null;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(UaTypeInstanceDeclarationHierarchy.class);

	/**
	 * Builds the hierarchy of the given type.
	 */
	public static UaTypeInstanceDeclarationHierarchy fromUaType(UaTypeNode type) {
		return new Builder(type).build();
	}

	/**
	 * Declarations are kept by their instance node, since the declarations are always
	 * instances.
	 */
	private static boolean isInstanceDeclaration(UaNode node) {
		// A node is a declaration only if it has at least one forward HasModellingRule reference.
		// Null and an empty array both mean none.
		final UaReference[] rules = node.getForwardReferences(Identifiers.HasModellingRule);
		return (rules != null) && (rules.length > 0);
	}

	private final InstanceDeclaration root;

	private final UaType type;

	private UaTypeInstanceDeclarationHierarchy(UaType type, InstanceDeclaration root) {
		this.type = type;
		this.root = root;
	}

	@Override
	public InstanceDeclaration getRoot() {
		return root;
	}

	@Override
	public String toString() {
		return "InstanceDeclarationHierarchy of " + type.getBrowseName();
	}

	/**
	 * Collects the declarations of one type.
	 */
	private static final class Builder {
		/**
		 * The declarations below each path, with the reference type that leads to them.
		 */
		private final Map<BrowsePath, Map<BrowsePath, UaReferenceType>> children = new HashMap<BrowsePath, Map<BrowsePath, UaReferenceType>>();
		private final Map<BrowsePath, TemporaryInstanceDeclaration> declarationsByPath = new LinkedHashMap<BrowsePath, TemporaryInstanceDeclaration>();
		private final Map<NodeId, TemporaryInstanceDeclaration> declarationsByNode = new LinkedHashMap<NodeId, TemporaryInstanceDeclaration>();
		private final BrowsePath rootPath = new BrowsePath();
		private final TemporaryInstanceDeclaration rootDeclaration;
		private final UaTypeNode type;

		Builder(UaTypeNode type) {
			this.type = type;
			this.rootDeclaration = new TemporaryInstanceDeclaration(type, rootPath);
			declarationsByPath.put(rootPath, rootDeclaration);
		}

		UaTypeInstanceDeclarationHierarchy build() {
			// The type comes first, then its supertypes, nearest first. Since collect keeps the
			// first declaration found for a path, the nearest type wins. For example, if T
			// declares /A and its supertype S declares /A and /B, then /A keeps T's node and /B
			// comes from S. Each type starts with an empty ancestor set.
			for (UaType t = type; t != null; t = t.getSuperType()) {
				collect(t, rootPath, new HashSet<NodeId>());
			}
			// This runs only after every level has been collected, so a reference to a declaration
			// of any supertype resolves as internal. The root is not in declarationsByNode, so it
			// is handled on its own.
			collectReferences(rootDeclaration);
			for (final TemporaryInstanceDeclaration d : declarationsByNode.values()) {
				collectReferences(d);
			}

			final Map<NodeId, InstanceDeclarationImpl> declarations = new HashMap<NodeId, InstanceDeclarationImpl>();
			final InstanceDeclarationImpl root = new RootDeclaration(rootDeclaration);
			for (final Map.Entry<NodeId, TemporaryInstanceDeclaration> e : declarationsByNode.entrySet()) {
				declarations.put(e.getKey(), new ModelledInstanceDeclaration(e.getValue()));
			}

			// Link each declaration to the ones below it
			for (final Map.Entry<BrowsePath, Map<BrowsePath, UaReferenceType>> e : children.entrySet()) {
				// Every key of children is the root path or a path that collect put into
				// declarationsByPath before recursing, so find resolves it.
				final InstanceDeclarationImpl parent = find(e.getKey(), root, declarations);
				for (final Map.Entry<BrowsePath, UaReferenceType> c : e.getValue().entrySet()) {
					final InstanceDeclarationImpl child = find(c.getKey(), root, declarations);
					// Each child is linked twice: as a next declaration, and as an instance
					// reference of the first reference type seen for its path.
					parent.addNextDeclaration(child);
					parent.addInstanceReference(new InstanceReferenceDeclaration(c.getValue(), child));
				}
			}
			// ...and to the other declarations that its non-hierarchical references point to
			for (final TemporaryInstanceDeclaration d : declarationsByPath.values()) {
				// A declaration with several paths comes several times; the set of references
				// keeps one of each.
				final InstanceDeclarationImpl source = d == rootDeclaration ? root : declarations.get(d.getNode().getNodeId());
				for (final InternalReferenceDeclaration r : d.getInternalReferences()) {
					source.addInstanceReference(
							new InstanceReferenceDeclaration(r.getReferenceType(), find(r.getTargetPath(), root, declarations)));
				}
			}
			logger.debug("fromUaType: type={} declarations={}", type.getBrowseName(), declarations.size());
			return new UaTypeInstanceDeclarationHierarchy(type, root);
		}

		/**
		 * Follows the forward Aggregates references of the node, which is reached by the given
		 * path, down to the declarations below it. Paths that already have a declaration (from a
		 * subtype) keep it, but the nodes below are still visited.
		 */
		private void collect(UaNode node, BrowsePath path, Set<NodeId> ancestors) {
			// The ancestors are the nodes on the current path only. They stop cycles through
			// Aggregates references.
			ancestors.add(node.getNodeId());
			for (final UaReference ref : node.getForwardReferences(Identifiers.Aggregates)) {
				final UaNode child = ref.getTargetNode();
				// Skipped are unresolved targets, external nodes, nodes already on the current
				// path, and nodes without a modelling rule.
				if ((child == null) || (child instanceof UaExternalNode) || ancestors.contains(child.getNodeId())
						|| !isInstanceDeclaration(child)) {
					continue;
				}
				final UaReferenceType referenceType = ref.getReferenceType();
				// An unresolvable reference type drops the child and all of its subtree.
				if (referenceType == null) {
					logger.warn("collect: unknown reference type {} from {}", ref.getReferenceTypeId(), node.getNodeId());
					continue;
				}
				final BrowsePath childPath = path.append(child.getBrowseName());
				Map<BrowsePath, UaReferenceType> c = children.get(path);
				if (c == null) {
					c = new LinkedHashMap<BrowsePath, UaReferenceType>();
					children.put(path, c);
				}
				// The first reference type for a path wins, which is the subtype's.
				if (!c.containsKey(childPath)) {
					c.put(childPath, referenceType);
				}
				// A path that already has a declaration keeps it. A node reached again by a new
				// path keeps its one declaration and gains the path.
				if (!declarationsByPath.containsKey(childPath)) {
					TemporaryInstanceDeclaration d = declarationsByNode.get(child.getNodeId());
					if (d == null) {
						d = new TemporaryInstanceDeclaration(child, childPath);
						declarationsByNode.put(child.getNodeId(), d);
					} else {
						d.addBrowsePath(childPath);
					}
					declarationsByPath.put(childPath, d);
				}
				// The recursion continues even for an overridden path, so a supertype's children
				// that the subtype does not declare are merged in. The set is copied so that
				// siblings do not block each other, and a node shared by two branches is visited
				// in each.
				collect(child, childPath, new HashSet<NodeId>(ancestors));
			}
		}

		/**
		 * Sorts the non-hierarchical references of a declaration into internal and external
		 * ones.
		 */
		private void collectReferences(TemporaryInstanceDeclaration d) {
			for (final UaReference ref : d.getForwardNonHierarchicalReferences()) {
				final UaNode target = ref.getTargetNode();
				final UaReferenceType referenceType = ref.getReferenceType();
				if ((target == null) || (referenceType == null)) {
					continue;
				}
				// The type node itself is not in declarationsByNode, so a reference back to the
				// type becomes external.
				final TemporaryInstanceDeclaration targetDeclaration = declarationsByNode.get(target.getNodeId());
				if (targetDeclaration != null) {
					d.addReference(new InternalReferenceDeclaration(referenceType, targetDeclaration.getPrimaryPath()));
				} else {
					d.addReference(new ExternalReferenceDeclaration(referenceType, target));
				}
			}
		}

		private InstanceDeclarationImpl find(BrowsePath path, InstanceDeclarationImpl root,
				Map<NodeId, InstanceDeclarationImpl> declarations) {
			final TemporaryInstanceDeclaration d = declarationsByPath.get(path);
			// The root path maps to the root declaration. Every other path maps through its node,
			// so several paths to one node give the same object.
			return d == rootDeclaration ? root : declarations.get(d.getNode().getNodeId());
		}
	}
}
