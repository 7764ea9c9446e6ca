# Queries of the rule engine, in properties form (name=SQL); it reads none yet.
