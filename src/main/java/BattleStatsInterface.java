/*
 * Declares the two log-output methods that battle-stats objects implement.
 */
import java.io.IOException;

public interface BattleStatsInterface
{
	public void bsOutputObject() throws IOException;
	public void bsOutputObjectRef() throws IOException;
}
