/*
 * Merges the NodeGroups that resultMap holds for the listed keys, either into dest or, when dest
 * is null, into a result that is returned. A null or empty key list changes nothing.
 */
package unnamed;

import java.util.Map;

public final class NodeMerger
{
	
	public static NodeGroup mergeNodes(NodeGroup dest, String[] mergelist, Map<String, NodeGroup> resultMap)
	{
		if (dest == null)
		{
			if (mergelist == null) return null;
			
			final int mergelist_count = mergelist.length;
			if (mergelist_count == 1)
			{
				// With a single key the map's own group is returned rather than a fresh one, so
				// later merges into the result also change that map entry.
				return resultMap.get(mergelist[0]);
			}
			else if (mergelist_count > 1)
			{
				NodeGroup ret = new NodeGroup();
				for (int j = 0 ; j < mergelist_count ; j ++)
					ret.merge(resultMap.get(mergelist[j]));					
				
				return ret;
			}
			else
			{
				// An empty key list with no dest gives null.
				return null;
			}
		}
		else
		{ 
			if (mergelist != null && mergelist.length == 1)
			{
				dest.merge(resultMap.get(mergelist[0]));
			}
			else if (mergelist != null)
			{
				final int mergelist_count = mergelist.length;
				if (mergelist_count > 1)
				{
					for (int j = 0 ; j < mergelist_count ; j ++)
						dest.merge(resultMap.get(mergelist[j]));
				}
			}
			
			return dest;
		}
	}
	
}
