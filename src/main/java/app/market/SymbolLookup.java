/*
 * Strips a leading "Use " from the query, then searches QuoteRepository with the rest.
 */
package app.market;

import model.ApiResult;

public class SymbolLookup {
	public static ApiResult getQuoteForQuery(String query) {
		String qs = query.startsWith("Use ") ? query.substring(4) : query;
		return QuoteRepository.fetchSearchResults(qs);
	}
}
