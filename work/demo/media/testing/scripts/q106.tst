QUIZZ_TYPE=TEXT_ENTRY
FILE_LAYOUT=media/standart/layout.tst
QUESTION=Type the missing word.
ANSWER=The genes of a cell are kept in its [TE____________TE] .
CORRECT_ANSWER1=nucleus
REACTION_CORRECT=Right: the genes are in the nucleus.
REACTION_INCORRECT=No: the genes are in the nucleus.
